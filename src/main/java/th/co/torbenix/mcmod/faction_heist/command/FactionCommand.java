/*
 * Defines the `/faction` command tree, where a bare `/faction` shows the caller's own info. `join`
 * maps the typed name to an EnumFaction and reports the FactionManager.join result. `info` prints
 * faction, rank and progress, and `punish` and `bosspunish` subtract a configured Infamy amount
 * from a Rocket member. Every action reads the player's state through PlayerDataProvider.loadData.
 * Infamy changes go through ProgressionManager and faction changes through FactionManager.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.BountyManager;
import th.co.torbenix.mcmod.faction_heist.manager.FactionManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.manager.PromotionQuestManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

public class FactionCommand {

    /**
     * Only the `player` argument of `info` needs permission 2, so anyone can view their own info
     * but not others'. `bosspunish` has no permission check here; its rank check is inside the
     * method.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("faction")
            .then(Commands.literal("join")
                .then(Commands.argument("faction", StringArgumentType.word())
                    .executes(ctx -> join(ctx, StringArgumentType.getString(ctx, "faction")))))
            .then(Commands.literal("info")
                .executes(ctx -> info(ctx, ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> info(ctx, EntityArgument.getPlayer(ctx, "player")))))
            .then(Commands.literal("punish")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(FactionCommand::punish)))
            .then(Commands.literal("bosspunish")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(FactionCommand::bosspunish)))
            .executes(ctx -> info(ctx, ctx.getSource().getPlayerOrException())));
    }

    /**
     * Admin punishment, limited to Rocket members. The configured penalty is applied as a negative
     * Infamy change. For example, a config value of 50 calls addInfamy(target, -50).
     */
    private static int punish(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        IPlayerData data = PlayerDataProvider.loadData(target);
        if (data.getFaction() != EnumFaction.ROCKET) {
            ctx.getSource().sendFailure(Component.literal("Punish only applies to Rocket members."));
            return 0;
        }
        int penalty = Config.BOSS_PUNISH_INFAMY.get();
        ProgressionManager.addInfamy(target, -penalty);
        target.sendSystemMessage(Component.literal("Admin punishment: -" + penalty + " Infamy.").withStyle(ChatFormatting.RED));
        // Passing true also echoes the message to operators, unlike the info reply.
        ctx.getSource().sendSuccess(() -> Component.literal("Punished " + target.getName().getString() + " (-" + penalty + " Infamy)."), true);
        return 1;
    }

    /**
     * The checks run in order: the caller must be a Rocket BOSS, the target must not be the
     * caller, the target must be a Rocket member, and the target must not be a BOSS. The first
     * failing check returns 0 with its own message. The penalty is the same config value that
     * punish uses.
     */
    private static int bosspunish(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer caller = ctx.getSource().getPlayerOrException();
        IPlayerData callerData = PlayerDataProvider.loadData(caller);
        if (callerData.getFaction() != EnumFaction.ROCKET  ||  callerData.getRocketRank() != EnumRank.RocketRank.BOSS) {
            ctx.getSource().sendFailure(Component.literal("Only BOSS Rockets may issue this command."));
            return 0;
        }
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // UUIDs are compared rather than player objects, so the self-check goes by identity.
        if (target.getUUID().equals(caller.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Cannot punish yourself."));
            return 0;
        }
        IPlayerData targetData = PlayerDataProvider.loadData(target);
        if (targetData.getFaction() != EnumFaction.ROCKET) {
            ctx.getSource().sendFailure(Component.literal("Target must be a Rocket member."));
            return 0;
        }
        if (targetData.getRocketRank() == EnumRank.RocketRank.BOSS) {
            ctx.getSource().sendFailure(Component.literal("Cannot punish another BOSS Rocket."));
            return 0;
        }
        int penalty = Config.BOSS_PUNISH_INFAMY.get();
        ProgressionManager.addInfamy(target, -penalty);
        target.sendSystemMessage(Component.literal("Boss " + caller.getName().getString() + " punished you: -" + penalty + " Infamy.").withStyle(ChatFormatting.DARK_RED));
        ctx.getSource().sendSuccess(() -> Component.literal("Punished " + target.getName().getString() + " (-" + penalty + " Infamy)."), true);
        return 1;
    }

    /**
     * A Trainer sees rank, reputation and next-rank progress. A Rocket sees rank, Infamy, Dark
     * Coins, bounty tier and progress. Any other faction gets only the faction line and the safe
     * slots. The next-rank line is skipped when nextTrainer or nextRocket returns null.
     */
    private static int info(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        CommandSourceStack source = ctx.getSource();
        IPlayerData data = PlayerDataProvider.loadData(target);
        MutableComponent header = Component.literal(target.getDisplayName().getString() + "'s Faction Info\n").withStyle(
            ChatFormatting.GOLD, ChatFormatting.BOLD);
        MutableComponent body = Component.literal("");
        body.append(Component.literal("Faction: ").withStyle(ChatFormatting.YELLOW))
            .append(data.getFaction().displayName() + "\n");
        if (data.getFaction() == EnumFaction.TRAINER) {
            body.append(Component.literal("Rank: ").withStyle(ChatFormatting.YELLOW))
                .append(data.getTrainerRank().displayName() + "\n");
            body.append(Component.literal("Reputation: ").withStyle(ChatFormatting.YELLOW))
                .append(data.getReputation() + "\n");
            EnumRank.TrainerRank next = PromotionQuestManager.nextTrainer(data.getTrainerRank());
            if (next != null) {
                int needed = expForTrainer(next);
                // Progress is printed as current/threshold. For example, reputation 120 against a
                // threshold of 300 shows "(120/300)".
                body.append(Component.literal("Next Rank: ").withStyle(ChatFormatting.YELLOW))
                    .append(next.displayName() + " (" + data.getReputation() + "/" + needed + ")\n");
            }
        } else if (data.getFaction() == EnumFaction.ROCKET) {
            body.append(Component.literal("Rank: ").withStyle(ChatFormatting.YELLOW))
                .append(data.getRocketRank().displayName() + "\n");
            body.append(Component.literal("Infamy: ").withStyle(ChatFormatting.YELLOW))
                .append(data.getInfamy() + "\n");
            body.append(Component.literal("Dark Coins: ").withStyle(ChatFormatting.YELLOW))
                .append(data.getDarkCoins() + "\n");
            body.append(Component.literal("Bounty Tier: ").withStyle(ChatFormatting.YELLOW))
                .append(BountyManager.tierFor(target).name() + "\n");
            EnumRank.RocketRank next = PromotionQuestManager.nextRocket(data.getRocketRank());
            if (next != null) {
                int needed = expForRocket(next);
                body.append(Component.literal("Next Rank: ").withStyle(ChatFormatting.YELLOW))
                    .append(next.displayName() + " (" + data.getInfamy() + "/" + needed + ")\n");
            }
        }
        body.append(Component.literal("Safe Slots: ").withStyle(ChatFormatting.YELLOW))
            .append(Arrays.toString(data.getSafeSlots()));
        // append changes the component it is called on, so the header is copied and the stored
        // header is never modified.
        source.sendSuccess(() -> header.copy().append(body), false);
        return 1;
    }

    /**
     * Gives the threshold for reaching rank r. The switch expression must cover every enum
     * constant, so adding a rank fails to compile until a case is added here.
     */
    private static int expForTrainer(EnumRank.TrainerRank r) {
        return switch (r) {
            case BEGINNER -> 0;
            case RANGER -> ProgressionManager.TRAINER_EXP_RANGER;
            case ELITE -> ProgressionManager.TRAINER_EXP_ELITE;
            case CHAMPION -> ProgressionManager.TRAINER_EXP_CHAMPION;
        };
    }

    private static int expForRocket(EnumRank.RocketRank r) {
        return switch (r) {
            case ROOKIE -> 0;
            case AGENT -> ProgressionManager.ROCKET_EXP_AGENT;
            case ADMIN -> ProgressionManager.ROCKET_EXP_ADMIN;
            case BOSS -> ProgressionManager.ROCKET_EXP_BOSS;
        };
    }

    /**
     * A console source is turned away with a message instead of an exception. The faction name is
     * matched case-insensitively against EnumFaction constants, so "none" also parses and is left
     * to FactionManager.join to judge.
     */
    private static int join(CommandContext<CommandSourceStack> ctx, String faction) {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player;
        try {
            player = ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        IPlayerData data = PlayerDataProvider.loadData(player);
        // The verb is chosen before the join, because the join changes the player's faction.
        final String verb = data.getFaction() == EnumFaction.NONE ? "joined" : "changed to";

        EnumFaction newFaction;
        try {
            newFaction = EnumFaction.valueOf(faction.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Invalid faction. Use 'trainer' or 'rocket'."));
            return 0;
        }

        // Whether the source has permission level 2 is passed to FactionManager.join.
        FactionManager.JoinResult result = FactionManager.join(player, newFaction, source.hasPermission(2));
        switch (result) {
            case INVALID:
                source.sendFailure(Component.literal("Invalid faction."));
                return 0;
            case ALREADY_IN_FACTION:
                source.sendFailure(Component.literal("You are already in the " + newFaction.getName() + " faction."));
                return 0;
            case LOCKED:
                source.sendFailure(Component.literal("Your faction is locked. Ask an admin if you need to change."));
                return 0;
            case STASH_FAILED:
                source.sendFailure(Component.literal("Your Pokemon could not be saved, so your faction was not changed."));
                return 0;
            case OK:
                source.sendSuccess(() -> Component.literal("You have " + verb + " the " + newFaction.getName() + " faction."), false);
                return 1;
        }
        // Reached only for a JoinResult with no case above. A switch statement, unlike a switch
        // expression, still needs a return after it.
        return 0;
    }
}

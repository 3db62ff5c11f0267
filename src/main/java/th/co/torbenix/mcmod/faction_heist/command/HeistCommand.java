package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.manager.RansomManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/**
 * Registers /heist for Rocket members: start a heist on a nearby Trainer, offer a ransom while
 * escaping, or surrender the stolen Pokémon.
 */
public class HeistCommand {

    /**
     * No node here has a permission requirement; who may act is decided by the manager each
     * command calls.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("heist")
            .then(Commands.literal("start")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(HeistCommand::start)))
            .then(Commands.literal("ransom")
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                    .executes(HeistCommand::ransom)))
            .then(Commands.literal("surrender")
                .executes(HeistCommand::surrender)));
    }

    /**
     * The failure names the first failing PreCheckResult; tryStart repeats the same check before
     * it builds the battle, and HeistAutoDetect tags it as a heist when it starts.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer rocket = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        HeistManager.PreCheckResult result = HeistManager.preCheck(rocket, target);
        if (result != HeistManager.PreCheckResult.OK) {
            ctx.getSource().sendFailure(Component.literal("Cannot start heist: " + result.name()).withStyle(ChatFormatting.RED));
            return 0;
        }
        // preCheck has already passed here, so the success message names the same target tryStart
        // was given.
        HeistManager.tryStart(rocket, target);
        ctx.getSource().sendSuccess(() -> Component.literal("Starting a heist battle against " + target.getName().getString() + ".").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * RansomManager.offer tells the Rocket itself when the offer is sent; it refuses when the
     * caller is not escaping or no stolen log matches the escape.
     */
    private static int ransom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The flag is tested before the player lookup, so any source gets "Ransom is disabled."
        // while the feature is off.
        if (!Config.FEATURE_RANSOM_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Ransom is disabled."));
            return 0;
        }
        ServerPlayer rocket = ctx.getSource().getPlayerOrException();
        if (!RansomManager.offer(rocket, LongArgumentType.getLong(ctx, "amount"))) {
            ctx.getSource().sendFailure(Component.literal("You can only offer a ransom while escaping with a stolen Pokémon.").withStyle(ChatFormatting.RED));
            return 0;
        }
        return 1;
    }

    /**
     * Ends the caller's escape by giving the Pokémon back. The escape state is read before
     * transferStolenAndEnd removes it; that method marks no logs and applies no reputation or
     * infamy, so this command does both.
     */
    private static int surrender(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer rocket = ctx.getSource().getPlayerOrException();
        // A null state means no escape is in progress, and nothing is transferred, logged or
        // scored.
        EscapeManager.EscapeState state = EscapeManager.get(rocket.getUUID());
        if (state == null) {
            ctx.getSource().sendFailure(Component.literal("You are not escaping with a stolen Pokémon.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The UUIDs come from the escape state rather than the caller, so the Pokémon goes back to
        // the target recorded at escape time.
        EscapeManager.transferStolenAndEnd(state.rocketUuid, state.targetUuid, state.stolenPokemonUuid);
        // Every STOLEN log for this Pokémon is marked, not just the first. Logs with no Pokémon
        // UUID, or already in another status, are left alone.
        for (StolenLog log : RecoveryManager.all()) {
            if (log.pokemonUuid != null && log.pokemonUuid.equals(state.stolenPokemonUuid) && log.status == StolenLog.Status.STOLEN) {
                log.status = StolenLog.Status.RETURNED;
                log.recoveryResult = "surrender";
            }
        }
        // Ransom offers tied to this target are dropped, since the Pokémon has already been
        // returned.
        RansomManager.clearForTarget(state.targetUuid);
        int penalty = Config.INFAMY_SURRENDER_PENALTY.get();
        // The penalty is applied as a negative amount: a configured 10 calls addInfamy with -10.
        ProgressionManager.addInfamy(rocket, -penalty);
        // An offline target gets no reputation, since reputation is changed through the online
        // player.
        ServerPlayer target = rocket.getServer().getPlayerList().getPlayer(state.targetUuid);
        if (target != null) {
            int bonus = Config.REP_SURRENDER_BONUS.get();
            ProgressionManager.addReputation(target, bonus);
            target.sendSystemMessage(Component.literal(rocket.getName().getString() + " surrendered your Pokémon. +" + bonus + " Reputation.")
                .withStyle(ChatFormatting.GREEN));
        }
        ctx.getSource().sendSuccess(() -> Component.literal("You surrendered the stolen Pokémon. -" + penalty + " Infamy.").withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }
}

package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.manager.PromotionQuestManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/**
 * Registers /promotion, which the rank examiner NPC runs: shows the caller's rank, what the next
 * rank needs and the objective progress, then evaluates the rank so a ready player is promoted.
 */
public class PromotionCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("promotion")
            .executes(PromotionCommand::promotion));
    }

    /**
     * Trainers are measured by reputation and Rockets by infamy; the thresholds come from
     * ProgressionManager so they follow the config. The evaluation runs after the summary, so a
     * promotion message comes last.
     */
    private static int promotion(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!Config.FEATURE_PROMOTION_QUESTS_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Promotion quests are disabled."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        IPlayerData data = PlayerDataProvider.loadData(player);
        String rank;
        String next = null;
        String progress = null;
        // A player in neither faction is refused before any summary is built.
        if (data.getFaction() == EnumFaction.TRAINER) {
            rank = data.getTrainerRank().displayName();
            // A null next rank means the current rank is the highest. next then stays null and the
            // highest-rank line is shown instead of objectives.
            EnumRank.TrainerRank n = PromotionQuestManager.nextTrainer(data.getTrainerRank());
            if (n != null) {
                next = n.displayName();
                // Progress is measured against the threshold of the next rank, not the current
                // one: for example "Reputation 120/200".
                progress = "Reputation " + data.getReputation() + "/" + ProgressionManager.trainerExp(n);
            }
        } else if (data.getFaction() == EnumFaction.ROCKET) {
            rank = data.getRocketRank().displayName();
            EnumRank.RocketRank n = PromotionQuestManager.nextRocket(data.getRocketRank());
            if (n != null) {
                next = n.displayName();
                progress = "Infamy " + data.getInfamy() + "/" + ProgressionManager.rocketExp(n);
            }
        } else {
            ctx.getSource().sendFailure(Component.literal("Join a faction first.").withStyle(ChatFormatting.RED));
            return 0;
        }

        MutableComponent msg = Component.literal("Rank: " + rank).withStyle(ChatFormatting.GOLD);
        if (next == null) {
            msg.append(Component.literal("\nYou hold the highest rank.").withStyle(ChatFormatting.YELLOW));
        } else {
            msg.append(Component.literal("\nNext Rank: " + next + " (" + progress + ")").withStyle(ChatFormatting.YELLOW));
            for (PromotionQuestManager.Objective o : PromotionQuestManager.objectivesFor(data.getFaction(), data.getTrainerRank(), data.getRocketRank())) {
                int have = PromotionQuestManager.get(player.getUUID(), o.counter);
                msg.append(Component.literal("\n- " + o.description + ": " + have + "/" + o.required)
                    .withStyle(have >= o.required ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            }
        }
        // msg is not changed after this point, so the supplier sends exactly the summary built
        // above.
        ctx.getSource().sendSuccess(() -> msg, false);

        // Each evaluate method returns early for the other faction and sends its own promotion
        // message.
        ProgressionManager.evaluateTrainerRank(player);
        ProgressionManager.evaluateRocketRank(player);
        return 1;
    }
}

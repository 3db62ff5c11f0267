package th.co.torbenix.mcmod.faction_heist.manager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/**
 * Computes rank metrics, awards reputation/infamy, and triggers rank evaluation.
 *
 * <p>Promotion thresholds are read from the config: Trainer ranks use reputation, Rocket ranks use
 * infamy. The pluggable {@link PromotionQuestManager} still drives WHICH quest gates each promotion —
 * thresholds control WHEN the player is ready for that quest.</p>
 */
public class ProgressionManager {

    // ====== Default per-rank reputation/infamy thresholds ======
    //
    // The live thresholds come from the Config-based helpers below
    // (trainerExp/rocketExp).

    public static final int TRAINER_EXP_RANGER = 500;
    public static final int TRAINER_EXP_ELITE = 2000;
    public static final int TRAINER_EXP_CHAMPION = 5000;

    public static final int ROCKET_EXP_AGENT = 500;
    public static final int ROCKET_EXP_ADMIN = 2000;
    public static final int ROCKET_EXP_BOSS = 5000;

    // ============================================================
    // Effective exp thresholds (Config)
    // ============================================================

    public static int trainerExp(EnumRank.TrainerRank rank) {
        // BEGINNER always needs 0, so expBasedTrainerRank can never return less than BEGINNER.
        return switch (rank) {
            case BEGINNER -> 0;
            case RANGER -> Config.TRAINER_EXP_RANGER.get();
            case ELITE -> Config.TRAINER_EXP_ELITE.get();
            case CHAMPION -> Config.TRAINER_EXP_CHAMPION.get();
        };
    }

    public static int rocketExp(EnumRank.RocketRank rank) {
        // ROOKIE always needs 0, the Rocket equivalent of BEGINNER.
        return switch (rank) {
            case ROOKIE -> 0;
            case AGENT -> Config.ROCKET_EXP_AGENT.get();
            case ADMIN -> Config.ROCKET_EXP_ADMIN.get();
            case BOSS -> Config.ROCKET_EXP_BOSS.get();
        };
    }

    // ============================================================
    // Reputation / Infamy accounting
    // ============================================================

    /** Add reputation, then re-evaluate trainer rank. No-op for non-Trainer players. */
    public static void addReputation(ServerPlayer player, int delta) {
        PlayerDataProvider.modifyData(player, d -> {
            if (d.getFaction() != EnumFaction.TRAINER) return;
            // Reputation is clamped at 0, so a large negative delta cannot drive it below zero.
            d.setReputation(Math.max(0, d.getReputation() + delta));
        });
        // This runs even for non-Trainer players; evaluateTrainerRank returns early for them.
        evaluateTrainerRank(player);
    }

    /**
     * Add infamy, then re-evaluate rocket rank. If the new total crosses into a higher bounty tier,
     * bonus infamy is awarded.
     */
    public static void addInfamy(ServerPlayer player, int delta) {
        // Infamy is read before the change so that crossing into a bounty tier can be detected,
        // rather than just being in one.
        IPlayerData before = PlayerDataProvider.loadData(player);
        if (before.getFaction() != EnumFaction.ROCKET) return;
        BountyManager.Rank tierBefore = BountyManager.tierFor(before.getInfamy());
        PlayerDataProvider.modifyData(player, d -> d.setInfamy(Math.max(0, d.getInfamy() + delta)));

        IPlayerData after = PlayerDataProvider.loadData(player);
        BountyManager.Rank tierAfter = BountyManager.tierFor(after.getInfamy());
        // The bonus is granted only on an upward tier crossing. Tiers are compared by enum
        // ordinal, so BountyManager.Rank must be declared in ascending order.
        if (tierAfter.ordinal() > tierBefore.ordinal() && tierAfter != BountyManager.Rank.NONE) {
            // Bounty placed — bonus infamy
            int bonus = Config.BOUNTY_PLACED_INFAMY.get();
            // The bonus is added without the clamp and without re-checking tiers, so it cannot
            // chain into a second bounty bonus.
            PlayerDataProvider.modifyData(player, d -> d.setInfamy(d.getInfamy() + bonus));
            player.sendSystemMessage(Component.literal(
                "Bounty placed (" + tierAfter.name() + "): +" + bonus + " Infamy."));
        }
        // Rank is evaluated once after the bonus, so the bonus infamy counts toward promotion.
        evaluateRocketRank(player);
    }

    public static int repBonusPercent(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() == EnumFaction.TRAINER) {
            // The percentage comes from the player's current rank in its own faction. Non-faction
            // players get 0.
            return switch (data.getTrainerRank()) {
                case BEGINNER -> 0;
                case RANGER -> Config.REP_DISCOUNT_RANGER_PERCENT.get();
                case ELITE -> Config.REP_DISCOUNT_ELITE_PERCENT.get();
                case CHAMPION -> Config.REP_DISCOUNT_CHAMPION_PERCENT.get();
            };
        }
        if (data.getFaction() == EnumFaction.ROCKET) {
            // Rocket ranks reuse the trainer discount settings tier-for-tier: AGENT→RANGER,
            // ADMIN→ELITE, BOSS→CHAMPION.
            return switch (data.getRocketRank()) {
                case ROOKIE -> 0;
                case AGENT -> Config.REP_DISCOUNT_RANGER_PERCENT.get();
                case ADMIN -> Config.REP_DISCOUNT_ELITE_PERCENT.get();
                case BOSS -> Config.REP_DISCOUNT_CHAMPION_PERCENT.get();
            };
        }
        return 0;
    }

    // ============================================================
    // Rank evaluation
    // ============================================================

    /**
     * Re-evaluate the player's trainer rank against current reputation. If a higher tier's quest
     * objectives are all satisfied, the rank ticks up and configured commands fire.
     */
    public static void evaluateTrainerRank(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() != EnumFaction.TRAINER) return;
        EnumRank.TrainerRank current = data.getTrainerRank();
        EnumRank.TrainerRank candidate = expBasedTrainerRank(data.getReputation());
        // Reputation only makes a player eligible. Even when it is enough for several tiers, at
        // most one rank step is taken per call.
        if (candidate.ordinal() <= current.ordinal()) return; // not enough rep yet

        // Objectives are checked for the step right above the current rank, not for the candidate
        // rank.
        if (!PromotionQuestManager.canPromote(player)) return;
        EnumRank.TrainerRank next = PromotionQuestManager.nextTrainer(current);
        if (next == null) return;
        PlayerDataProvider.modifyData(player, d -> d.setTrainerRank(next));
        player.sendSystemMessage(Component.literal("Promoted to " + next.displayName() + "!"));
        // The previous rank is passed because commandsForPromotion looks up the step from that
        // rank to the next one.
        runPromotionCommands(player, EnumFaction.TRAINER, current, data.getRocketRank());
    }

    /**
     * This mirrors evaluateTrainerRank for Rocket players: infamy decides eligibility, then quest
     * objectives gate a single-step promotion.
     */
    public static void evaluateRocketRank(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() != EnumFaction.ROCKET) return;
        EnumRank.RocketRank current = data.getRocketRank();
        EnumRank.RocketRank candidate = expBasedRocketRank(data.getInfamy());
        // Here the candidate rank is at or below the current one, so there is no promotion.
        if (candidate.ordinal() <= current.ordinal()) return;

        if (!PromotionQuestManager.canPromote(player)) return;
        EnumRank.RocketRank next = PromotionQuestManager.nextRocket(current);
        if (next == null) return;
        PlayerDataProvider.modifyData(player, d -> d.setRocketRank(next));
        player.sendSystemMessage(Component.literal("Promoted to " + next.displayName() + "!"));
        runPromotionCommands(player, EnumFaction.ROCKET, data.getTrainerRank(), current);
    }

    /**
     * Run the configured commands for a promotion from the given (previous) rank.
     * {@code {player}} is substituted.
     */
    private static void runPromotionCommands(ServerPlayer player, EnumFaction faction,
                                              EnumRank.TrainerRank trainerRank, EnumRank.RocketRank rocketRank) {
        List<String> cmds = PromotionQuestManager.commandsForPromotion(faction, trainerRank, rocketRank);
        if (cmds.isEmpty()) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Run as the server with permission level 4; output is suppressed so failures don't spam chat.
        CommandSourceStack src = server.createCommandSourceStack()
            .withPermission(4)
            .withSuppressedOutput();
        for (String raw : cmds) {
            // Every "{player}" occurrence is replaced with the player's plain name before the
            // command runs.
            String cmd = raw.replace("{player}", player.getName().getString());
            // A leading slash is stripped so config entries work whether they are written as chat
            // commands or not.
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            try {
                server.getCommands().performPrefixedCommand(src, cmd);
            } catch (Exception e) {
                // a failing command must not stop the remaining ones
            }
        }
    }

    /** Rank from raw reputation. */
    public static EnumRank.TrainerRank expBasedTrainerRank(int rep) {
        // Tiers are tested from highest to lowest, so the first match is the top rank reached.
        // Example with 500/2000/5000 thresholds: 2500 rep gives ELITE.
        if (rep >= trainerExp(EnumRank.TrainerRank.CHAMPION)) return EnumRank.TrainerRank.CHAMPION;
        if (rep >= trainerExp(EnumRank.TrainerRank.ELITE)) return EnumRank.TrainerRank.ELITE;
        if (rep >= trainerExp(EnumRank.TrainerRank.RANGER)) return EnumRank.TrainerRank.RANGER;
        return EnumRank.TrainerRank.BEGINNER;
    }

    /** Rank from raw infamy. */
    public static EnumRank.RocketRank expBasedRocketRank(int infamy) {
        if (infamy >= rocketExp(EnumRank.RocketRank.BOSS)) return EnumRank.RocketRank.BOSS;
        if (infamy >= rocketExp(EnumRank.RocketRank.ADMIN)) return EnumRank.RocketRank.ADMIN;
        if (infamy >= rocketExp(EnumRank.RocketRank.AGENT)) return EnumRank.RocketRank.AGENT;
        return EnumRank.RocketRank.ROOKIE;
    }
}

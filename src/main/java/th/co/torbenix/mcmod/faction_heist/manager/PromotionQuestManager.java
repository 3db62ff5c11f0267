package th.co.torbenix.mcmod.faction_heist.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.data.PromotionConfigLoader;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/**
 * Pluggable per-rank promotion gate.
 *
 * <p>Per-rank objectives and command rewards come from {@link PromotionConfigLoader}. Hardcoded
 * defaults in this file are the fallback when no config is loaded or it has no entry for a rank.</p>
 *
 * <p>To add a new quest objective type:
 * <ol>
 *   <li>Add a counter key as a constant (e.g. {@code CTR_TRADE_DONE}).</li>
 *   <li>Increment it from the right event:
 *       <pre>PromotionQuestManager.increment(player.getUUID(), CTR_TRADE_DONE);</pre></li>
 *   <li>Add an {@link Objective} entry to a rank list (defaults here, or via config).</li>
 * </ol></p>
 */
public class PromotionQuestManager {

    /**
     * These strings are the keys stored in per-player counters and referenced from config
     * objectives. Renaming one orphans the counts already stored.
     */
    public static final String CTR_HEIST_WIN = "heist_win";
    public static final String CTR_ESCAPE_SUCCESS = "escape_success";
    public static final String CTR_ROCKET_DEFEATED = "rocket_defeated";
    public static final String CTR_RECOVERY_DONE = "recovery_done";
    public static final String CTR_RANSOM_REJECTED = "ransom_rejected";

    /**
     * The player meets an objective when the named counter is at least required.
     */
    public static class Objective {
        public final String counter;
        public final int required;
        public final String description;
        public Objective(String counter, int required, String description) {
            this.counter = counter;
            this.required = required;
            this.description = description;
        }
    }

    /** Per-rank quest list. Hardcoded defaults; used when the config has no entry. */
    private static final Map<EnumRank.TrainerRank, List<Objective>> TRAINER_QUESTS = Map.of(
        EnumRank.TrainerRank.BEGINNER, List.of(),
        EnumRank.TrainerRank.RANGER, List.of(
            new Objective(CTR_ROCKET_DEFEATED, 2, "Defeat 2 Rocket members"),
            new Objective(CTR_RANSOM_REJECTED, 1, "Reject 1 ransom offer")
        ),
        EnumRank.TrainerRank.ELITE, List.of(
            new Objective(CTR_ROCKET_DEFEATED, 5, "Defeat 5 Rocket members"),
            new Objective(CTR_RECOVERY_DONE, 1, "Help 1 recovery quest")
        ),
        EnumRank.TrainerRank.CHAMPION, List.of(
            new Objective(CTR_ROCKET_DEFEATED, 15, "Defeat 15 Rocket members"),
            new Objective(CTR_RECOVERY_DONE, 5, "Help 5 recovery quests")
        )
    );

    private static final Map<EnumRank.RocketRank, List<Objective>> ROCKET_QUESTS = Map.of(
        EnumRank.RocketRank.ROOKIE, List.of(),
        EnumRank.RocketRank.AGENT, List.of(
            new Objective(CTR_HEIST_WIN, 2, "Win 2 heists"),
            new Objective(CTR_ESCAPE_SUCCESS, 1, "Escape successfully once")
        ),
        EnumRank.RocketRank.ADMIN, List.of(
            new Objective(CTR_HEIST_WIN, 5, "Win 5 heists"),
            new Objective(CTR_ESCAPE_SUCCESS, 3, "Escape successfully 3 times")
        ),
        EnumRank.RocketRank.BOSS, List.of(
            new Objective(CTR_HEIST_WIN, 15, "Win 15 heists"),
            new Objective(CTR_ESCAPE_SUCCESS, 10, "Escape successfully 10 times")
        )
    );

    // ============================================================
    // Counter accessors
    // ============================================================

    /** Increment a counter for an online player. No-op if the player is offline. */
    public static void increment(UUID playerUuid, String counter) {
        // Each call adds 1.
        increment(playerUuid, counter, 1);
    }

    public static void increment(UUID playerUuid, String counter, int amount) {
        ServerPlayer player = lookup(playerUuid);
        // Counters belong to player data reached through an online player, so events for offline
        // players are dropped.
        if (player == null) return;
        PlayerDataProvider.modifyData(player, d -> d.incrementCounter(counter, amount));
    }

    public static int get(UUID playerUuid, String counter) {
        ServerPlayer player = lookup(playerUuid);
        // An offline player reads as 0, which makes canPromote fail for any objective with a
        // positive requirement.
        if (player == null) return 0;
        return PlayerDataProvider.loadData(player).getCounter(counter);
    }

    private static ServerPlayer lookup(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    // ============================================================
    // Quest gating
    // ============================================================

    /**
     * Returns the objective list for the next promotion. Reads the loaded config first, falls back to
     * hardcoded defaults if the config entry is missing.
     */
    public static List<Objective> objectivesFor(EnumFaction faction,
                                                 EnumRank.TrainerRank trainerRank,
                                                 EnumRank.RocketRank rocketRank) {
        String factionKey = null;
        String nextRankKey = null;
        if (faction == EnumFaction.TRAINER) {
            EnumRank.TrainerRank next = nextTrainer(trainerRank);
            // At the top rank there is nothing left to promote to, so no objectives apply.
            if (next == null) return List.of();
            factionKey = "TRAINER";
            nextRankKey = next.name();
            // Config override
            if (PromotionConfigLoader.isLoaded()) {
                PromotionConfigLoader.PromotionEntry e = PromotionConfigLoader.get(factionKey, nextRankKey);
                // A config entry replaces the default list completely; it is not merged with it.
                // An entry with no objectives means no requirements at all.
                if (e != null) return toObjectives(e);
            }
            // With no config entry, the hardcoded list for the target rank is used.
            return TRAINER_QUESTS.getOrDefault(next, List.of());
        } else if (faction == EnumFaction.ROCKET) {
            EnumRank.RocketRank next = nextRocket(rocketRank);
            if (next == null) return List.of();
            factionKey = "ROCKET";
            nextRankKey = next.name();
            if (PromotionConfigLoader.isLoaded()) {
                PromotionConfigLoader.PromotionEntry e = PromotionConfigLoader.get(factionKey, nextRankKey);
                if (e != null) return toObjectives(e);
            }
            return ROCKET_QUESTS.getOrDefault(next, List.of());
        }
        // Players in neither faction have no objectives, so canPromote returns true for them.
        return List.of();
    }

    private static List<Objective> toObjectives(PromotionConfigLoader.PromotionEntry e) {
        // Config objectives are copied into this class's Objective type, so callers never touch
        // loader types.
        List<Objective> out = new ArrayList<>(e.objectives.size());
        for (PromotionConfigLoader.Objective o : e.objectives) {
            out.add(new Objective(o.counter, o.required, o.description));
        }
        return out;
    }

    /**
     * Returns the command list to run when promoting TO the next rank. Pulls from the loaded config;
     * empty if no entry. Caller is responsible for substituting {@code {player}}.
     */
    public static List<String> commandsForPromotion(EnumFaction faction,
                                                     EnumRank.TrainerRank trainerRank,
                                                     EnumRank.RocketRank rocketRank) {
        // Commands come only from config. Without a loaded config, a promotion runs no commands,
        // and hardcoded defaults do not apply here.
        if (!PromotionConfigLoader.isLoaded()) return List.of();
        String factionKey;
        String nextRankKey;
        if (faction == EnumFaction.TRAINER) {
            EnumRank.TrainerRank next = nextTrainer(trainerRank);
            if (next == null) return List.of();
            factionKey = "TRAINER";
            nextRankKey = next.name();
        } else if (faction == EnumFaction.ROCKET) {
            EnumRank.RocketRank next = nextRocket(rocketRank);
            if (next == null) return List.of();
            factionKey = "ROCKET";
            nextRankKey = next.name();
        } else {
            return List.of();
        }
        PromotionConfigLoader.PromotionEntry e = PromotionConfigLoader.get(factionKey, nextRankKey);
        // The config's own list is returned directly, not a copy.
        return e == null ? List.of() : e.commandsOnPromote;
    }

    /** True if player's objectives for next tier are all met. */
    public static boolean canPromote(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        List<Objective> objs = objectivesFor(data.getFaction(), data.getTrainerRank(), data.getRocketRank());
        for (Objective o : objs) {
            // Counters are read through the UUID lookup, so this only passes for a player
            // currently online.
            if (get(player.getUUID(), o.counter) < o.required) return false;
        }
        // An empty objective list, as for the top rank or an empty config entry, always allows
        // promotion.
        return true;
    }

    /** Next trainer rank above current, or null if at top. */
    public static EnumRank.TrainerRank nextTrainer(EnumRank.TrainerRank current) {
        // Returning null at the top is what callers use to stop the promotion.
        return switch (current) {
            case BEGINNER -> EnumRank.TrainerRank.RANGER;
            case RANGER -> EnumRank.TrainerRank.ELITE;
            case ELITE -> EnumRank.TrainerRank.CHAMPION;
            case CHAMPION -> null;
        };
    }

    /** Next Rocket rank above current, or null if at top. */
    public static EnumRank.RocketRank nextRocket(EnumRank.RocketRank current) {
        return switch (current) {
            case ROOKIE -> EnumRank.RocketRank.AGENT;
            case AGENT -> EnumRank.RocketRank.ADMIN;
            case ADMIN -> EnumRank.RocketRank.BOSS;
            case BOSS -> null;
        };
    }
}

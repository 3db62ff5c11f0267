package th.co.torbenix.mcmod.faction_heist.manager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/**
 * Bounty ranks from configurable infamy thresholds.
 */
public class BountyManager {
    /**
     * Ordered lowest to highest; tierFor relies on checking the highest threshold first.
     */
    public enum Rank { NONE, LOW, MEDIUM, HIGH, S_RANK }

    public static Rank tierFor(int infamy) {
        // Config-driven thresholds. Fall back to defaults when config hasn't been read yet.
        int sRank = readConfig(Config.BOUNTY_THRESHOLD_S_RANK, 1000);
        int high = readConfig(Config.BOUNTY_THRESHOLD_HIGH, 500);
        int medium = readConfig(Config.BOUNTY_THRESHOLD_MEDIUM, 200);
        int low = readConfig(Config.BOUNTY_THRESHOLD_LOW, 50);
        if (infamy >= sRank) return Rank.S_RANK;
        if (infamy >= high) return Rank.HIGH;
        if (infamy >= medium) return Rank.MEDIUM;
        if (infamy >= low) return Rank.LOW;
        return Rank.NONE;
    }

    private static int readConfig(ModConfigSpec.IntValue value, int fallback) {
        // Only IllegalStateException, thrown when the config is not loaded yet, falls back to the
        // default.
        try { return value.get(); }
        catch (IllegalStateException ignored) { return fallback; }
    }

    public static Rank tierFor(ServerPlayer rocket) {
        IPlayerData data = PlayerDataProvider.loadData(rocket);
        return tierFor(data.getInfamy());
    }

    /** Reward value for a given tier. 0 if the bounty feature is disabled. */
    public static long rewardFor(Rank rank) {
        // If the enabled flag cannot be read, the reward is still looked up, and reading those
        // values can then throw too.
        try { if (!Config.FEATURE_BOUNTY_ENABLED.get()) return 0L; }
        catch (Exception ignored) { /* config not loaded yet — fall through and report config value anyway */ }
        return switch (rank) {
            case NONE -> 0L;
            case LOW -> Config.BOUNTY_REWARD_LOW.get();
            case MEDIUM -> Config.BOUNTY_REWARD_MEDIUM.get();
            case HIGH -> Config.BOUNTY_REWARD_HIGH.get();
            case S_RANK -> Config.BOUNTY_REWARD_S_RANK.get();
        };
    }
}

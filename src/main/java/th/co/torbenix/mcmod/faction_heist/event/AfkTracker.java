package th.co.torbenix.mcmod.faction_heist.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import th.co.torbenix.mcmod.faction_heist.Config;

/**
 * AFK Detection.
 *
 * Tracks the last game tick each player moved; isAfk() reports players
 * who have been idle for at least the configured threshold.
 */
@EventBusSubscriber(modid = "faction_heist")
public class AfkTracker {

    /** Ticks without moving before a player is considered AFK (default: 1 min). */
    public static long afkThresholdTicks() {
        // Config values throw IllegalStateException when read before the config is loaded, so
        // callers get 1200 ticks (60 s at 20 ticks/s) instead.
        try {
            return Config.AFK_THRESHOLD_TICKS.get();
        } catch (IllegalStateException ignored) {
            // Fall back to default before config loads.
            return 1200L;
        }
    }

    /**
     * Keyed by player UUID; both maps are filled together and cleared together on logout.
     */
    private static final Map<UUID, Long>       LAST_MOVE_TICK = new HashMap<>();
    private static final Map<UUID, double[]>   LAST_POS       = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Game time is per level, so a player changing dimension is compared against another
        // level's clock.
        long now = player.serverLevel().getGameTime();
        double[] last = LAST_POS.get(player.getUUID());

        // First tick seen for this player starts the idle clock at the current game time rather
        // than treating them as already AFK.
        if (last == null) {
            LAST_POS.put(player.getUUID(), new double[]{player.getX(), player.getY(), player.getZ()});
            LAST_MOVE_TICK.put(player.getUUID(), now);
            return;
        }

        double dx = player.getX() - last[0];
        double dy = player.getY() - last[1];
        double dz = player.getZ() - last[2];
        // Squared distance is compared with 0.01, so the threshold is 0.1 blocks; sub-threshold
        // drift (e.g. 0.05 per tick) never resets the idle clock and never updates the stored
        // position either.
        if (dx * dx + dy * dy + dz * dz > 0.01) {
            LAST_POS.put(player.getUUID(), new double[]{player.getX(), player.getY(), player.getZ()});
            LAST_MOVE_TICK.put(player.getUUID(), now);
        }
    }

    /** True if the player has not moved in ≥ AFK_THRESHOLD_TICKS. */
    public static boolean isAfk(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        Long last = LAST_MOVE_TICK.get(player.getUUID());
        // No entry until the first server tick after login, and entries are dropped on logout.
        if (last == null) return false; // newly joined — not AFK yet
        return (now - last) >= afkThresholdTicks();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            LAST_MOVE_TICK.remove(sp.getUUID());
            LAST_POS.remove(sp.getUUID());
        }
    }
}

package th.co.torbenix.mcmod.faction_heist.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/**
 * Heist Aura. When a Rocket player stays near a Trainer in a PvP zone for
 * N seconds (default 3), the heist is triggered automatically.
 *
 * Any Trainer in a PvP zone within HEIST_AUTO_DETECT_RANGE blocks (or
 * {@link HeistManager#maxDistanceBlocks()} when that is not set) counts;
 * the nearest one is picked.
 *
 * Per-Rocket dwell tracking lives in an in-memory map and is reset as soon
 * as the Rocket stops qualifying.
 */
@EventBusSubscriber(modid = "faction_heist")
public class HeistAuraTick {

    /**
     * Consecutive qualifying ticks per Rocket UUID. Every early exit in onTick removes the entry,
     * so dwell must be unbroken: one tick out of range restarts the count from zero.
     */
    private static final Map<UUID, Integer> DWELL_TICKS = new HashMap<>();

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer rocket)) return;
        // Master toggle - cheap exit when feature is off.
        if (!safeGet(Config.FEATURE_HEIST_AURA_ENABLED)) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }

        IPlayerData data = PlayerDataProvider.loadData(rocket);
        if (data.getFaction() != EnumFaction.ROCKET) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }
        // Already in a heist - nothing else to do.
        if (HeistManager.isInActiveHeist(rocket.getUUID())) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }
        // Cooldown blocks aura too.
        if (HeistManager.remainingCooldownTicks(rocket) > 0) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }

        Zone z = ZoneManager.inZone(rocket);
        if (z == null || z.getType() != ZoneType.PVP) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }

        ServerPlayer trainer = findNearbyTrainer(rocket);
        if (trainer == null) {
            DWELL_TICKS.remove(rocket.getUUID());
            return;
        }

        // Counts one per player tick. With the default of 3 seconds, needed is 3 * 20 = 60, so the
        // heist fires on the 60th consecutive qualifying tick.
        int dwellTicks = DWELL_TICKS.getOrDefault(rocket.getUUID(), 0) + 1;
        // Treats 20 ticks as one second. A dwell setting of 0 or less makes needed 0 or less, so
        // the first qualifying tick triggers.
        int needed = safeGetInt(Config.HEIST_AURA_DWELL_SECONDS, 3) * 20;
        if (dwellTicks < needed) {
            DWELL_TICKS.put(rocket.getUUID(), dwellTicks);
            return;
        }

        // Threshold reached - trigger the heist.
        DWELL_TICKS.remove(rocket.getUUID());
        HeistManager.tryStart(rocket, trainer);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the entry on logout so a returning player does not resume an old count and the map
        // does not keep departed players.
        DWELL_TICKS.remove(event.getEntity().getUUID());
    }

    /**
     * Returns the closest Trainer who is also in a PvP zone, within the range, or null.
     * HEIST_AUTO_DETECT_RANGE wins when positive; 0 or an unreadable config falls back to
     * HeistManager.maxDistanceBlocks().
     */
    private static ServerPlayer findNearbyTrainer(ServerPlayer rocket) {
        int override = safeGetInt(Config.HEIST_AUTO_DETECT_RANGE, 0);
        int maxDist = override > 0 ? override : HeistManager.maxDistanceBlocks();
        // Compares squared distances to avoid a square root. The cast to double keeps maxDist *
        // maxDist from overflowing int.
        double maxSq = (double) maxDist * maxDist;
        ServerPlayer nearest = null;
        // Starts at the range limit, so each accepted candidate narrows the bound. A player at
        // exactly the limit still qualifies because the skip uses >.
        double bestSq = maxSq;
        for (ServerPlayer candidate : rocket.serverLevel().players()) {
            if (candidate == rocket) continue;
            double dSq = candidate.distanceToSqr(rocket);
            // The distance test runs before the data and zone lookups, so players too far away
            // never cost a lookup.
            if (dSq > bestSq) continue;
            IPlayerData data = PlayerDataProvider.loadData(candidate);
            if (data.getFaction() != EnumFaction.TRAINER) continue;
            Zone z = ZoneManager.inZone(candidate);
            if (z == null || z.getType() != ZoneType.PVP) continue;
            bestSq = dSq;
            nearest = candidate;
        }
        return nearest;
    }

    /**
     * Any exception while reading the flag counts as disabled, so the aura stays off when config
     * is unavailable.
     */
    private static boolean safeGet(ModConfigSpec.BooleanValue v) {
        try { return v.get(); } catch (Exception e) { return false; }
    }

    /**
     * Any exception while reading returns the caller's fallback instead of failing the tick.
     */
    private static int safeGetInt(ModConfigSpec.IntValue v, int fallback) {
        try { return v.get(); } catch (Exception e) { return fallback; }
    }
}

/*
 * Acts on Pokeball throws made outside battle, according to the thrower's zone. In a SAFE zone the
 * throw is cancelled. In a PVP zone, a Rocket thrower who is not in a heist and has no cooldown
 * left turns the throw into a heist attempt. The target is the nearest Trainer who is also in a
 * PVP zone, and the throw is cancelled whether or not HeistManager.tryStart succeeds. In every
 * other case the throw goes ahead unchanged.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

@EventBusSubscriber(modid = "faction_heist")
public class ZoneThrowGate {
    @SubscribeEvent
    public static void onThrow(ThrowPokeballEvent event) {
        // Balls thrown during a battle are left alone.
        if (event.usedInBattle) return;
        if (!(event.player instanceof ServerPlayer thrower)) return;

        Zone zone = ZoneManager.inZone(thrower);
        if (zone == null) return;

        if (zone.getType() == ZoneType.SAFE) {
            event.setCanceled(true);
            thrower.sendSystemMessage(Component.literal("Cannot throw pokeballs in safe zones.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (zone.getType() != ZoneType.PVP) return;

        IPlayerData throwerData = PlayerDataProvider.loadData(thrower);
        if (throwerData.getFaction() != EnumFaction.ROCKET) return;
        if (HeistManager.isInActiveHeist(thrower.getUUID())) return;
        // The cheap checks on faction, active heist and cooldown run before findNearbyTrainer
        // scans the level's players.
        if (HeistManager.remainingCooldownTicks(thrower) > 0L) return;

        ServerPlayer trainer = findNearbyTrainer(thrower);
        if (trainer == null) return;

        // The throw is cancelled before tryStart, so the ball is not thrown even when the heist
        // cannot start; in that case the thrower only gets the failure message.
        event.setCanceled(true);
        if (!HeistManager.tryStart(thrower, trainer)) {
            thrower.sendSystemMessage(Component.literal("Cannot start heist on "
                            + trainer.getName().getString() + ".")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    private static ServerPlayer findNearbyTrainer(ServerPlayer rocket) {
        int override = Config.HEIST_AUTO_DETECT_RANGE.get();
        // A positive config range overrides HeistManager's distance, and zero or less falls back
        // to it. For example, an override of 0 with a HeistManager distance of 16 blocks gives
        // maxSq 256.
        int maxDist = override > 0 ? override : HeistManager.maxDistanceBlocks();
        double maxSq = (double) maxDist * maxDist;
        ServerPlayer nearest = null;
        // bestSq starts at the limit and shrinks to the distance of each accepted candidate, so
        // the loop ends with the closest Trainer in range. On a tie, the first one found is kept.
        // Only players in the same level are considered.
        double bestSq = maxSq;
        for (ServerPlayer candidate : rocket.serverLevel().players()) {
            if (candidate == rocket) continue;
            double dSq = candidate.distanceToSqr(rocket);
            // Distance is checked before faction data is loaded, so players too far away are
            // skipped cheaply.
            if (dSq > bestSq) continue;
            IPlayerData data = PlayerDataProvider.loadData(candidate);
            if (data.getFaction() != EnumFaction.TRAINER) continue;
            Zone z = ZoneManager.inZone(candidate);
            // The target must be in a PVP zone, though not necessarily the same one as the
            // thrower.
            if (z == null || z.getType() != ZoneType.PVP) continue;
            bestSq = dSq;
            nearest = candidate;
        }
        return nearest;
    }
}

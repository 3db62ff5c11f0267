/*
 * Cancels a Pixelmon battle before it starts when any player on either team stands in a SAFE zone,
 * and tells every player on both teams why. Participants that are not players are neither checked
 * nor messaged.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

@EventBusSubscriber(modid = "faction_heist")
public class SafeZoneBattleBlock {
    @SubscribeEvent
    public static void onBattleStart(BattleStartedEvent.Pre event) {
        // One player in a safe zone is enough to block the whole battle, even when the other side
        // is outside it.
        if (anyInSafeZone(event.getTeamOne()) || anyInSafeZone(event.getTeamTwo())) {
            event.setCanceled(true);
            notifyPlayers(event.getTeamOne());
            notifyPlayers(event.getTeamTwo());
        }
    }

    private static boolean anyInSafeZone(BattleParticipant[] team) {
        if (team == null) return false;
        for (BattleParticipant p : team) {
            if (p == null) continue;
            // Participants whose entity is not a Player are skipped, so only player positions
            // decide the outcome.
            if (!(p.getEntity() instanceof Player player)) continue;
            Zone zone = ZoneManager.inZone(player);
            if (zone != null && zone.getType() == ZoneType.SAFE) return true;
        }
        return false;
    }

    private static void notifyPlayers(BattleParticipant[] team) {
        if (team == null) return;
        for (BattleParticipant p : team) {
            if (p == null) continue;
            if (!(p.getEntity() instanceof Player player)) continue;
            // Every player on both teams gets this message, including those who are not in the
            // safe zone.
            player.sendSystemMessage(Component.literal("Battles are disabled in safe zones.")
                    .withStyle(ChatFormatting.RED));
        }
    }
}

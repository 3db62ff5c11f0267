package th.co.torbenix.mcmod.faction_heist.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/**
 * Enforces PvP rules via damage events.
 *
 * In SAFE zones, all player-on-player damage is cancelled.
 *
 * Outside SAFE zones damage is allowed, but:
 * - Trainer vs Trainer: costs the attacker REP_FRIENDLY_FIRE_PENALTY Reputation.
 * - Trainer vs a Rocket in an active heist whose target is someone else:
 *   costs the attacker REP_INTERFERE_PENALTY Reputation.
 * - Rocket vs Rocket with either in an OUTLAW zone: costs the attacker
 *   INFAMY_HQ_RVR_PENALTY Infamy.
 * Penalties are applied at most once per PENALTY_COOLDOWN_TICKS per attacker.
 *
 * LivingIncomingDamageEvent is cancelable, so SAFE-zone damage never lands.
 */
@EventBusSubscriber(modid = "faction_heist")
public class PvPEnforcer {

    /**
     * Game time of the last penalty applied to each attacker. Prevents
     * griefers from draining their points with rapid hits into a flood of
     * penalties - at most one penalty per attacker per cooldown window.
     */
    private static final Map<UUID, Long> LAST_PENALTY_TICK = new HashMap<>();
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final long PENALTY_COOLDOWN_TICKS = 600L;

    /** Returns the target UUID of the escape state that rocketUuid is in, or null. */
    private static UUID activeHeistTargetOf(UUID rocketUuid) {
        for (EscapeManager.EscapeState s :
                EscapeManager.all()) {
            if (s.rocketUuid.equals(rocketUuid)) return s.targetUuid;
        }
        return null;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player target)) return;
        // Client-side events are ignored, so penalties and cancellation happen only on the server.
        if (target.level().isClientSide()) return;

        // Only handle player-on-player. Mob damage is untouched.
        Entity attackerEntity = event.getSource().getEntity();
        if (!(attackerEntity instanceof Player attacker)) return;
        if (attacker.getUUID().equals(target.getUUID())) return;

        // Check zone first - SAFE blocks EVERYTHING (regardless of faction).
        Zone targetZone = ZoneManager.inZone(target);
        Zone attackerZone = ZoneManager.inZone(attacker);
        // Either party standing in a SAFE zone cancels the damage, so someone standing just
        // outside cannot hit into the zone, and someone inside cannot hit out.
        boolean inSafe = (targetZone != null && targetZone.getType() == ZoneType.SAFE)
                      || (attackerZone != null && attackerZone.getType() == ZoneType.SAFE);
        if (inSafe) {
            event.setCanceled(true);
            attacker.sendSystemMessage(Component.literal("PvP is disabled in safe zones.").withStyle(ChatFormatting.RED));
            return;
        }

        // The zone check comes first so SAFE cancellation also applies to non-server players. The
        // penalty logic below needs a ServerPlayer.
        if (!(attacker instanceof ServerPlayer serverAttacker)) return;
        IPlayerData attackerData = PlayerDataProvider.loadData(attacker);
        IPlayerData targetData = PlayerDataProvider.loadData(target);

        if (attackerData.getFaction() == EnumFaction.TRAINER
                && targetData.getFaction() == EnumFaction.TRAINER) {
            // TvT: throttled penalty per attacker.
            long now = serverAttacker.serverLevel().getGameTime();
            Long last = LAST_PENALTY_TICK.get(attacker.getUUID());
            // A penalty applies when none was recorded or at least 600 ticks have passed. With one
            // at tick 1000, the next can apply at 1600.
            if (last == null || (now - last) >= PENALTY_COOLDOWN_TICKS) {
                LAST_PENALTY_TICK.put(attacker.getUUID(), now);
                int penalty = Config.REP_FRIENDLY_FIRE_PENALTY.get();
                ProgressionManager.addReputation(serverAttacker, -penalty);
                serverAttacker.sendSystemMessage(Component.literal(
                        "Attacking another Trainer cost you " + penalty + " Reputation."
                ).withStyle(ChatFormatting.RED));
            }
            // Damage is still allowed - rivalry is fine, just expensive.
        } else if (attackerData.getFaction() == EnumFaction.TRAINER
                && targetData.getFaction() == EnumFaction.ROCKET) {
            // Heist interference: a Trainer who hits a Rocket in an active heist
            // is penalized unless they are that heist's target. The target is
            // allowed to defend themselves.
            UUID rocketUuid = target.getUUID();
            if (HeistManager.isInActiveHeist(rocketUuid) || EscapeManager.isEscaping(rocketUuid)) {
                UUID heistVictim = activeHeistTargetOf(rocketUuid);
                // A null victim, meaning no matching escape state, gives no penalty, even when
                // isInActiveHeist is true.
                if (heistVictim != null && !heistVictim.equals(attacker.getUUID())) {
                    long now = serverAttacker.serverLevel().getGameTime();
                    Long last = LAST_PENALTY_TICK.get(attacker.getUUID());
                    if (last == null || (now - last) >= PENALTY_COOLDOWN_TICKS) {
                        LAST_PENALTY_TICK.put(attacker.getUUID(), now);
                        int interferePenalty = Config.REP_INTERFERE_PENALTY.get();
                        ProgressionManager.addReputation(serverAttacker, -interferePenalty);
                        serverAttacker.sendSystemMessage(Component.literal(
                                "Interfering with another player's heist cost you " + interferePenalty + " Reputation."
                        ).withStyle(ChatFormatting.RED));
                    }
                }
            }
        } else if (attackerData.getFaction() == EnumFaction.ROCKET
                && targetData.getFaction() == EnumFaction.ROCKET) {
            // Rocket-on-Rocket in HQ (OUTLAW zone) -> Infamy penalty.
            // RvR outside HQ has no penalty.
            boolean inHQ = (attackerZone != null && attackerZone.getType() == ZoneType.OUTLAW)
                        || (targetZone != null && targetZone.getType() == ZoneType.OUTLAW);
            if (inHQ) {
                long now = serverAttacker.serverLevel().getGameTime();
                Long last = LAST_PENALTY_TICK.get(attacker.getUUID());
                if (last == null || (now - last) >= PENALTY_COOLDOWN_TICKS) {
                    LAST_PENALTY_TICK.put(attacker.getUUID(), now);
                    int hqPenalty = Config.INFAMY_HQ_RVR_PENALTY.get();
                    ProgressionManager.addInfamy(serverAttacker, -hqPenalty);
                    serverAttacker.sendSystemMessage(Component.literal(
                            "Attacking a Rocket in HQ cost you " + hqPenalty + " Infamy."
                    ).withStyle(ChatFormatting.RED));
                }
            }
        }
        // Other faction combos: RvR outside HQ, RvT - allowed with no penalty.
    }
}

/*
 * Enforces heist and escape rules through player and entity events. While the anti-cheat setting
 * is on, teleports of a player in a heist or escape are cancelled. Logging out clears the player's
 * heist and fails an active escape. When a grunt NPC dies, its stolen pokemon are reclaimed and
 * its open theft logs are closed. When an escaping player dies, a Trainer-faction player killer
 * recovers the pokemon and collects reputation, bounty and possibly loot; any other death fails
 * the escape.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.BountyManager;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.manager.PromotionQuestManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

@EventBusSubscriber(modid = "faction_heist")
public class HeistAntiCheat {

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // Checked first, so turning the feature off lets every teleport through.
        if (!isAntiCheatOn()) return;
        if (!(event.getEntity() instanceof Player player))
            return;
        // Only server-side teleports are judged; on the client side the method returns without
        // cancelling.
        if (player.level().isClientSide())
            return;

        if (HeistManager.isInActiveHeist(player.getUUID()) || EscapeManager.isEscaping(player.getUUID())) {
            event.setCanceled(true);
            player.sendSystemMessage(
                    Component.literal("Cannot teleport during a heist or escape.")
                            .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Any failure reading the setting, such as before config loads, counts as on, so the teleport
     * block stays active by default.
     */
    private static boolean isAntiCheatOn() {
        try {
            return Config.FEATURE_ANTICHEAT_ENABLED.get();
        } catch (Exception e) {
            return true;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logout clears the heist regardless of state and does not depend on the anti-cheat
            // setting.
            HeistManager.clearActiveHeistFor(player.getUUID());

            if (EscapeManager.isEscaping(player.getUUID())) {
                EscapeManager.fail(player.getUUID(), "logout");
            }
        }
    }

    @SubscribeEvent
    public static void onGruntDeath(LivingDeathEvent event) {
        var entity = event.getEntity();
        if (!(entity instanceof NPC npc)) return;
        // LivingDeathEvent fires for every living entity; only NPCs that NpcGruntManager marks as
        // grunts go on.
        if (!NpcGruntManager.isGrunt(npc)) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Reclaim every pokemon stolen by this grunt; if any came back, mark
        // the grunt's still-open StolenLogs as RETURNED.
        int returned = NpcGruntManager.reclaimAllStolen(npc, server);
        // Logs are matched by the grunt's UUID in rocketUuid, and only those still STOLEN change.
        // If nothing was reclaimed, the logs stay open.
        if (returned > 0) {
            for (StolenLog log : RecoveryManager.all()) {
                if (npc.getUUID().equals(log.rocketUuid) && log.status == StolenLog.Status.STOLEN) {
                    log.status = StolenLog.Status.RETURNED;
                    log.recoveryResult = "npc-died";
                }
            }
        }
        // Drop any fleeing state left for this grunt.
        NpcGruntManager.clearFleeing(npc);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        var entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player))
            return;

        if (!EscapeManager.isEscaping(player.getUUID()))
            return;

        // Only a player of the TRAINER faction counts as the killer. Deaths to mobs, the
        // environment or players of other factions fall through to failing the escape at the end.
        ServerPlayer killer = null;
        if (event.getSource() != null
                && event.getSource().getEntity() instanceof ServerPlayer sp) {
            IPlayerData killerData = PlayerDataProvider.loadData(sp);
            if (killerData.getFaction() == EnumFaction.TRAINER) {
                killer = sp;
            }
        }

        if (killer != null) {
            EscapeManager.EscapeState state = EscapeManager.get(player.getUUID());
            // With no escape state found, the handler stops without failing the escape or paying
            // rewards.
            if (state == null) return;
            EscapeManager.transferStolenAndEnd(state.rocketUuid, state.targetUuid, state.stolenPokemonUuid);
            for (StolenLog log : RecoveryManager.all()) {
                // Only the open log changes; an older closed theft of the same pokemon keeps its result.
                if (log.pokemonUuid != null
                        && log.pokemonUuid.equals(state.stolenPokemonUuid) && log.status == StolenLog.Status.STOLEN) {
                    log.status = StolenLog.Status.RECOVERED;
                    log.recoveryResult = "direct-battle:" + killer.getName().getString();
                }
            }
            // For example, with a penalty of 50, addInfamy receives -50, which lowers the escaping
            // player's infamy while the killer gains the configured reputation.
            int repGain = Config.REP_HEIST_DEFEND_KILL.get();
            int infamyLoss = Config.INFAMY_CAUGHT_PENALTY.get();
            ProgressionManager.addReputation(killer, repGain);
            ProgressionManager.addInfamy(player, -infamyLoss);

            // The bounty is sized from the escaping player's rank and paid into the killer's
            // Pixelmon money through party storage. A killer with no party loaded gets no money.
            BountyManager.Rank tier = BountyManager.tierFor(player);
            long bounty = BountyManager.rewardFor(tier);
            PlayerPartyStorage party = StorageProxy.getPartyNow(killer);
            if (party != null)
                party.add(BigDecimal.valueOf(bounty));
            // Rank NONE still pays whatever rewardFor returns for it, but skips association loot.
            if (tier != BountyManager.Rank.NONE)
                HeistManager.giveAssociationLoot(killer, tier);
            // Counts toward the killer's "rocket_defeated" promotion quest.
            PromotionQuestManager.increment(killer.getUUID(), "rocket_defeated");

            killer.sendSystemMessage(
                    Component.literal("Direct-battle recovery: +" + repGain
                            + " Reputation, +" + bounty + " bounty PokeDollars.")
                            .withStyle(ChatFormatting.GREEN));
            player.sendSystemMessage(
                    Component.literal("You were defeated by " + killer.getName().getString()
                            + ". The pokemon was recovered.")
                            .withStyle(ChatFormatting.RED));
        } else {
            // The reason "death" sets this apart from the "logout" failure above.
            EscapeManager.fail(player.getUUID(), "death");
        }
    }
}

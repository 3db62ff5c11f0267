package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.npc.NPCEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.MysqlPersistence;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/**
 * NPC Grunt heist detection. Hooks Pixelmon's NPCEvent battle lifecycle.
 *
 *   StartBattle - cancelled unless the player is a TRAINER and, when
 *                 NPC_REQUIRE_PVP_ZONE is set, inside a PvP zone.
 *   EndBattle   - if the grunt won, it steals a pokemon from the player,
 *                 a StolenLog is recorded and the grunt flees.
 *                 If the player won, everything the grunt stole is returned
 *                 and the player gets a re-battle cooldown on that grunt.
 *
 * No-op when Config.FEATURE_NPC_GRUNT_ENABLED is false.
 */
public class NpcHeistDetect {

    @SubscribeEvent
    public static void onStart(NPCEvent.StartBattle event) {
        // The feature flag is read on every start; when it is off, grunts behave like ordinary
        // NPCs.
        if (!Config.FEATURE_NPC_GRUNT_ENABLED.get()) return;
        NPC npc = event.getNPC();
        if (npc == null) return;
        if (!NpcGruntManager.isGrunt(npc)) return;

        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        IPlayerData pd = PlayerDataProvider.loadData(player);
        if (pd.getFaction() != EnumFaction.TRAINER) {
            // Non-Trainers, Rockets included, cannot battle a grunt at all.
            event.setCanceled(true);
            return;
        }

        if (Config.NPC_REQUIRE_PVP_ZONE.get()) {
            Zone z = ZoneManager.inZone(player);
            if (z == null || z.getType() != ZoneType.PVP) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("The grunt won't fight you here (not a PvP zone).").withStyle(ChatFormatting.YELLOW));
                return;
            }
        }

    }

    /** Battle IDs that have been processed at end-of-battle. Catches duplicate
     *  event firings within a single battle. Once it grows past 200 entries,
     *  100 of them are dropped to keep it bounded. */
    private static final Set<Integer> PROCESSED_END = new HashSet<>();

    @SubscribeEvent
    public static void onEnd(NPCEvent.EndBattle event) {
        if (!Config.FEATURE_NPC_GRUNT_ENABLED.get()) return;
        NPC npc = event.getNPC();
        if (npc == null) return;
        if (!NpcGruntManager.isGrunt(npc)) return;

        // Only server-side handling.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        // Dedup guard: NPCEvent.EndBattle may fire more than once for a single
        // battle. Track battle ids we've processed.
        int battleId;
        try { battleId = event.getBattleController().battleIndex; }
        catch (Throwable t) { battleId = System.identityHashCode(event); }
        // Adding before any work means a second firing for the same id returns here.
        if (!PROCESSED_END.add(battleId)) return;
        if (PROCESSED_END.size() > 200) {
            Iterator<Integer> it = PROCESSED_END.iterator();
            for (int i = 0; i < 100 && it.hasNext(); i++) { it.next(); it.remove(); }
        }

        BattleResults npcResult = event.getNPCResults();
        BattleResults playerResult = event.getPlayerResults();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Only an explicit VICTORY on one side acts. Draws and other results do nothing, including
        // no cooldown.
        if (npcResult == BattleResults.VICTORY) {
            // Grunt won: steal a pokemon, record it and run off with it.
            Pokemon stolen = NpcGruntManager.stealFromPlayer(npc, player);
            if (stolen != null) {
                String npcName = npc.getName().getString();
                // The grunt's UUID goes in the rocketUuid field, so the reclaim loop below can
                // match logs by NPC.
                StolenLog log = RecoveryManager.record(player.getUUID(), player.getName().getString(),
                        npc.getUUID(), "[NPC] " + npcName, stolen.getUUID(), stolen.getSpecies().getName());
                log.lastLocation = npc.blockPosition();
                log.pokemonLevel = stolen.getPokemonLevel();
                log.pokemonLegendary = stolen.isLegendary() || stolen.isMythical() || stolen.isUltraBeast();
                // The mirror row was written by record() before these fields were set.
                if (MysqlPersistence.isEnabled()) MysqlPersistence.upsert(log);
                // Seconds are converted to ticks at 20 per second; the 20L keeps the product in
                // long.
                long fleeTicks = Config.NPC_FLEE_DURATION_SECONDS.get() * 20L;
                NpcGruntManager.setFleeing(npc, fleeTicks);
                player.sendSystemMessage(Component.literal("[Grunt] " + npcName + " stole your "
                        + stolen.getSpecies().getName() + "!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                player.sendSystemMessage(Component.literal("Beat them in battle to reclaim it.").withStyle(ChatFormatting.YELLOW));
            } else {
                player.sendSystemMessage(Component.literal("The grunt found nothing worth stealing.").withStyle(ChatFormatting.YELLOW));
            }
        } else if (playerResult == BattleResults.VICTORY) {
            // Player won: everything this grunt stole goes back.
            int returned = NpcGruntManager.reclaimAllStolen(npc, server);
            if (returned > 0) {
                // Only logs still STOLEN for this grunt are flipped, so logs that were already
                // recovered keep their earlier result.
                for (StolenLog log : RecoveryManager.all()) {
                    if (npc.getUUID().equals(log.rocketUuid) && log.status == StolenLog.Status.STOLEN) {
                        log.status = StolenLog.Status.RECOVERED;
                        log.recoveryResult = "npc-rebattle-victory";
                    }
                }
                player.sendSystemMessage(Component.literal("Reclaimed " + returned + " pokemon from the grunt.")
                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            }
            // Runs on every player victory, even if nothing was returned, so the grunt stops
            // fleeing and the re-battle cooldown is always set.
            NpcGruntManager.clearFleeing(npc);
            long cdTicks = Config.NPC_DEFEATED_COOLDOWN_SECONDS.get() * 20L;
            NpcGruntManager.markDefeatedPlayer(npc, player.getUUID(), cdTicks);
        }
    }
}

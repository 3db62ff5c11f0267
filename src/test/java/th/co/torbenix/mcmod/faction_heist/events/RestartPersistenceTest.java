/*
 * Builds up world state, restarts the server, and checks that it all comes back. The state covers
 * two zones (one in the End), an HQ room, a Trainer's safe slot, and two grunt steals. In the
 * first steal, Tom is offline when the grunt dies, so his return waits for his join. In the
 * second, the grunt stays alive but its log is aged 3 hours, and the restart resolves it with a
 * message to Ann. The returned Pikachu is a new object with the original UUID, so it was rebuilt
 * from saved data.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.controller.participants.EntityParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.HqRoomManager;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J29: player data, zones, stolen logs, pending returns and HQ rooms survive a server restart. */
class RestartPersistenceTest {
    @Test
    void worldStateIsBackAfterRestart() {
        TestHost.boot();
        ServerPlayer admin = TestHost.join("Admin", 2);
        // The arena zone is the rectangle -10..10 on x and z. It is stored as 4 corners, which is
        // the count checked after the restart.
        TestHost.zone(admin, "arena", "PVP", -10, -10, 10, 10);
        // Reuses the arena's corners for a SAFE zone in the End, so the restart also has to keep a
        // non-overworld level name.
        ZoneManager.addZone(new Zone("rift", ZoneType.SAFE, "minecraft:the_end", ZoneManager.getZone("arena").getPoints()));
        admin.setPos(40.5, 70, -3.5);
        TestHost.run(admin, "/hq set market");
        ServerPlayer tom = TestHost.member("Tom", "trainer", 0.5, 1.5);
        TestHost.run(tom, "/safeslot add 1");
        Pokemon pika = TestHost.give(tom, "Pikachu", 10);
        pika.setOriginalTrainer(tom.getUUID());
        NPC grunt = new NPC(TestHost.server.overworld());
        TestHost.server.overworld().addFreshEntity(grunt);
        NpcGruntManager.tagAsGrunt(grunt, EnumRank.RocketRank.ROOKIE, 0);
        // The grunt wins and takes Pikachu. Tom leaves before the grunt is killed, so the return
        // cannot reach him yet. His log reads RETURNED after the restart, and he gets an
        // Auto-Return message on joining.
        TestHost.endBattle(EventPlay.battle(EntityParticipant.builder().entity(grunt).storage(grunt.getParty()).build(),
                new PlayerParticipant(tom)), grunt);
        TestHost.server.leave(tom);
        grunt.hurt(new DamageSource(admin), 100);
        ServerPlayer ann = TestHost.member("Ann", "trainer", 0.5, 1.5);
        TestHost.give(ann, "Eevee", 10);
        NPC fled = new NPC(TestHost.server.overworld());
        TestHost.server.overworld().addFreshEntity(fled);
        NpcGruntManager.tagAsGrunt(fled, EnumRank.RocketRank.ROOKIE, 0);
        TestHost.endBattle(EventPlay.battle(EntityParticipant.builder().entity(fled).storage(fled.getParty()).build(),
                new PlayerParticipant(ann)), fled);
        StolenLog stale = RecoveryManager.byOwner(ann.getUUID()).getFirst();
        // 3 × 3600_000 ms moves the log 3 hours, or 10,800,000 ms, into the past. The grunt that
        // took Eevee stays alive, so only the restart resolves this case.
        stale.timestamp -= 3 * 3600_000L;

        TestHost.restart();
        assertEquals(ZoneType.PVP, ZoneManager.getZone("arena").getType());
        assertEquals(4, ZoneManager.getZone("arena").getPoints().getPointCount());
        assertEquals("minecraft:the_end", ZoneManager.getZone("rift").getLevelName());
        assertEquals(40.5, HqRoomManager.get("market").x);
        assertEquals(70, HqRoomManager.get("market").y);
        StolenLog log = RecoveryManager.byOwner(tom.getUUID()).getFirst();
        assertEquals("Pikachu", log.pokemonSpecies);
        assertEquals(StolenLog.Status.RETURNED, log.status);
        ServerPlayer back = TestHost.join("Tom", 0);
        assertTrue(TestHost.text(back.messages).contains("[Auto-Return] 1 stolen pokemon"));
        Pokemon returned = StorageProxy.getPartyNow(back).getAll()[0];
        // A different object with the same UUID shows the Pokémon was rebuilt from saved data, not
        // kept from before the restart.
        assertNotSame(pika, returned);
        assertEquals(pika.getUUID(), returned.getUUID());
        IPlayerData data = PlayerDataProvider.loadData(back);
        assertEquals(EnumFaction.TRAINER, data.getFaction());
        assertTrue(data.isSlotSafe(1));
        assertEquals(StolenLog.Status.RETURNED, RecoveryManager.byId(stale.logId).status);
        assertTrue(TestHost.text(TestHost.join("Ann", 0).messages).contains("[Auto-Return] Stolen pokemon case #" + stale.logId
                + " was auto-resolved due to server restart."));
    }
}

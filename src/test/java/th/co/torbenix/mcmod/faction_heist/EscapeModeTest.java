/*
 * Runs four heists against one trainer through the escape that follows a won battle. Two helpers
 * look up a Pokémon's stolen-log status and whether a party holds it. Bob's escape runs out its
 * duration, Carl's ends when he enters the outlaw HQ, and Dan's ends when Alice damages him. Eve's
 * heist of a trainer whose storage was filled covers the queued return that is handed over at
 * login.
 */
package th.co.torbenix.mcmod.faction_heist;

import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J22: escape mode succeeds when time runs out, fails in the HQ, is recovered by the target's kill; warps are refused. */
class EscapeModeTest {
    /**
     * Takes the first recovery log entry with this Pokémon's UUID and fails the test if there is
     * none.
     */
    static StolenLog.Status status(Pokemon p) {
        return RecoveryManager.all().stream().filter(l -> p.getUUID().equals(l.pokemonUuid)).findFirst().orElseThrow().status;
    }

    static boolean holds(ServerPlayer player, Pokemon p) {
        return Arrays.asList(StorageProxy.getPartyNow(player).getAll()).contains(p);
    }

    @Test
    void escapeEndsOnTimeInTheHqOrByTheTargetsKill() throws Exception {
        // Bob's escape starts before any tick. The 1 + 1198 ticks below keep it running and the
        // 1200th ends it, 60 seconds at 20 ticks per second. The 30-second interval produces the
        // sighting message checked on the way.
        TestHost.boot("[escape]", "durationSeconds = 60", "broadcastIntervalRookieSeconds = 30");
        ServerPlayer admin = HeistBattleTest.admin();
        TestHost.zone(admin, "arena", "pvp", -30, -30, 30, 30);
        TestHost.zone(admin, "hq", "outlaw", 40, -30, 70, 30);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 0.5, 0.5);
        ServerPlayer carl = TestHost.member("Carl", "rocket", 2.5, 0.5);
        ServerPlayer alice = TestHost.member("Alice", "trainer", 4.5, 0.5);
        Pokemon eevee = TestHost.give(alice, "Eevee", 20);
        TestHost.run(bob, "/heist start Alice");
        TestHost.endBattle(BattleRegistry.getBattle(bob), bob);
        assertTrue(holds(bob, eevee));
        assertEquals("Warp commands are disabled during escape.", TestHost.run(bob, "/Home base"));

        Pokemon pidgey = TestHost.give(alice, "Pidgey", 5);
        TestHost.run(carl, "/heist start Alice");
        TestHost.endBattle(BattleRegistry.getBattle(carl), carl);
        assertTrue(holds(carl, pidgey));
        // (50, 0) lies in the HQ zone spanning X 40 to 70, so the next tick ends Carl's escape as
        // a failure. Pidgey goes back to Alice without the stolen tag, Carl gains no Infamy, and
        // his cooldown is longer than the default.
        carl.setPos(50, 64, 0);
        TestHost.tick(1);
        assertFalse(EscapeManager.isEscaping(carl.getUUID()));
        assertTrue(holds(alice, pidgey));
        assertFalse(pidgey.getPersistentData().contains(HeistManager.NBT_STOLEN));
        assertEquals(StolenLog.Status.ESCAPE_FAIL, status(pidgey));
        assertEquals(0, PlayerDataProvider.loadData(carl).getInfamy());
        assertTrue(HeistManager.remainingCooldownTicks(carl) > HeistManager.defaultCooldownTicks());

        Pokemon rattata = TestHost.give(alice, "Rattata", 8);
        TestHost.run(alice, "/safeslot add 0");
        ServerPlayer dan = TestHost.member("Dan", "rocket", -1.5, 0.5);
        TestHost.run(dan, "/heist start Alice");
        TestHost.endBattle(BattleRegistry.getBattle(dan), dan);
        // Damage from Alice, the target, ends Dan's escape: Rattata returns to her, its log reads
        // RECOVERED and her reputation becomes 80.
        assertTrue(dan.hurt(new DamageSource(alice), 40));
        assertTrue(holds(alice, rattata));
        assertEquals(StolenLog.Status.RECOVERED, status(rattata));
        assertEquals(80, PlayerDataProvider.loadData(alice).getReputation());
        // Bob is still escaping here, so a teleport event posted for him comes back cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityTeleportEvent(bob, 500, 64, 500)).isCanceled());

        TestHost.tick(1198);
        assertTrue(EscapeManager.isEscaping(bob.getUUID()));
        assertTrue(TestHost.text(alice.messages).contains("Bob (Rocket) sighted near"));
        TestHost.tick(1);
        assertFalse(EscapeManager.isEscaping(bob.getUUID()));
        assertEquals(StolenLog.Status.ESCAPE_SUCCESS, status(eevee));
        assertTrue(holds(bob, eevee));
        assertFalse(eevee.getPersistentData().contains(HeistManager.NBT_STOLEN));
        IPlayerData bobData = PlayerDataProvider.loadData(bob);
        assertEquals(30, bobData.getDarkCoins());
        assertEquals(30, bobData.getInfamy());
        assertEquals(5000, StorageProxy.getPartyNow(alice).getBalance().intValue());

        ServerPlayer fay = TestHost.member("Fay", "trainer", 6.5, 0.5);
        ServerPlayer eve = TestHost.member("Eve", "rocket", 8.5, 0.5);
        TestHost.fillStorage(fay);
        TestHost.run(eve, "/heist start Fay");
        TestHost.endBattle(BattleRegistry.getBattle(eve), eve);
        // Fay's storage is filled before the heist, and the stolen Pokémon is then read from Eve's
        // first party slot.
        Pokemon magikarp = StorageProxy.getPartyNow(eve).getAll()[0];
        TestHost.give(fay, "Pidgey", 5);
        // A Pokidgey given to Fay before the HQ failure leaves no room for the returned Pokémon,
        // so it is queued. The first relogin delivers nothing, and only after a slot is emptied
        // does the next login deliver it.
        eve.setPos(50, 64, 0);
        TestHost.tick(1);
        assertFalse(holds(eve, magikarp));
        TestHost.server.leave(fay);
        assertFalse(TestHost.text(TestHost.join("Fay", 0).messages).contains("[Auto-Return]"));
        StorageProxy.getPartyNow(fay).set(new StoragePosition(-1, 0), null);
        TestHost.server.leave(fay);
        fay = TestHost.join("Fay", 0);
        assertTrue(TestHost.text(fay.messages).contains("[Auto-Return] 1 stolen pokemon"));
        assertTrue(holds(fay, magikarp));
    }
}

/*
 * A single test covers heist start, ransom and surrender. Starting fails until a 40 by 40 PVP zone
 * around the origin exists, and ending the battle with Bob as victor moves Alice's Pikachu, as the
 * same object, into Bob's party and opens a stolen log. While escaping, Bob offers a ransom that
 * is stored on the log, then surrenders: Pikachu goes back, the log becomes RETURNED, Alice gains
 * 20 reputation and Bob loses 15 infamy, floored at 0. Afterwards the ransom cannot be accepted,
 * and both escape-only commands are refused.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static th.co.torbenix.mcmod.faction_heist.TestHost.run;

import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.RansomManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J13: /heist start, /heist ransom and /heist surrender. */
class HeistCommandTest {
    @Test
    void heistStartRansomAndSurrender() {
        TestHost.boot();
        ServerPlayer bob = TestHost.join("Bob", 0);
        ServerPlayer alice = TestHost.join("Alice", 0);
        run(bob, "/faction join rocket");
        run(alice, "/faction join trainer");
        Pokemon pikachu = TestHost.give(alice, "Pikachu", 10);
        // No zone exists yet, so the start is refused with ZONE_NOT_PVP as the reason.
        assertTrue(run(bob, "/heist start Alice").contains("Cannot start heist: ZONE_NOT_PVP"));

        ZonePoints pts = new ZonePoints();
        for (int[] c : new int[][] {{-20, -20}, {20, -20}, {20, 20}, {-20, 20}}) pts.add(new BlockPos(c[0], 64, c[1]));
        ZoneManager.addZone(new Zone("field", ZoneType.PVP, "minecraft:overworld", pts));
        String started = run(bob, "/heist start Alice");
        assertTrue(started.contains("Starting a heist battle against Alice") && started.contains("Heist initiated"), started);
        BattleController battle = BattleRegistry.getBattle(bob);
        // Relies on participant 0 being the challenger Bob; the assert that follows confirms the
        // win went to him.
        battle.endBattle(Map.of(battle.participants.get(0), BattleResults.VICTORY, battle.participants.get(1), BattleResults.DEFEAT));
        // assertSame shows the stolen Pokemon is the same object, now in Bob's party.
        assertSame(pikachu, StorageProxy.getPartyNow(bob).getAll()[0]);

        assertTrue(run(bob, "/heist ransom 100").contains("Ransom offer of 100 sent."));
        // This is the only log in the test, so the first one belongs to this heist.
        StolenLog log = RecoveryManager.all().getFirst();
        assertEquals(100, log.ransomOffer);
        // Both values are read before surrendering, so the changes can be checked as differences.
        int rep = PlayerDataProvider.loadData(alice).getReputation();
        int infamy = PlayerDataProvider.loadData(bob).getInfamy();
        assertTrue(run(bob, "/heist surrender").contains("You surrendered the stolen Pokémon. -15 Infamy."));
        assertSame(pikachu, StorageProxy.getPartyNow(alice).getAll()[0]);
        assertNull(StorageProxy.getPartyNow(bob).getAll()[0]);
        assertEquals(StolenLog.Status.RETURNED, log.status);
        assertEquals(rep + 20, PlayerDataProvider.loadData(alice).getReputation());
        // The floor at zero means that with, for example, 10 infamy before, the expected value is
        // 0, not -5.
        assertEquals(Math.max(0, infamy - 15), PlayerDataProvider.loadData(bob).getInfamy());
        int before = alice.messages.size();
        // Accepting after the surrender must fail. Only the messages added since the call are
        // searched.
        RansomManager.respond(alice, log.logId, true);
        assertTrue(TestHost.text(alice.messages.subList(before, alice.messages.size())).contains("Ransom offer not available."));

        // The surrender ended the escape, so both escape-only commands are now refused.
        assertTrue(run(bob, "/heist surrender").contains("You are not escaping"));
        assertTrue(run(bob, "/heist ransom 100").contains("only offer a ransom while escaping"));
    }
}

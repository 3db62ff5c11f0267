/*
 * Drives the association recovery flow from end to end against the in-process TestHost. It boots
 * the host, empties the daily quest list, builds a PVP zone and puts two players in each faction,
 * then uses the heist helper to create logs of stolen Pokemon. The first case goes through
 * request, accept, a distance-checked complete and then returnmistake. The second case is
 * reclaimed by its owner while a helper holds the quest. Everything runs in one method because
 * case ids, statuses, reputation and party contents carry forward from each step to the next.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J8: /association cases, request, accept, complete, returnmistake and reclaim on logs of won heists. */
class AssociationCommandTest {
    @Test
    void recoveryQuestVoluntaryReturnAndReclaim() throws Exception {
        TestHost.boot();
        // The empty list is written before the op's reload so that the reload reads it from disk.
        Files.writeString(TestHost.runDir.resolve("config/faction_heist/daily_quests.json"), "[]");
        TestHost.run(TestHost.join("Admin", 2), "/factionheist reload");
        ZonePoints corners = new ZonePoints();
        // Corners of a 40 by 40 square from -20 to 20 at y 64, registered as PVP so that the heist
        // start is allowed.
        for (int[] c : new int[][] {{-20, -20}, {20, -20}, {20, 20}, {-20, 20}}) corners.add(new BlockPos(c[0], 64, c[1]));
        ZoneManager.addZone(new Zone("arena", ZoneType.PVP, "minecraft:overworld", corners));
        ServerPlayer alice = TestHost.join("Alice", 0), carol = TestHost.join("Carol", 0);
        ServerPlayer bob = TestHost.join("Bob", 0), dave = TestHost.join("Dave", 0);
        for (ServerPlayer p : new ServerPlayer[] {alice, carol}) TestHost.run(p, "/faction join trainer");
        for (ServerPlayer p : new ServerPlayer[] {bob, dave}) TestHost.run(p, "/faction join rocket");
        Pokemon pikachu = TestHost.give(alice, "Pikachu", 12);

        // First case: Bob robs Alice, and the new log's id is used in every command below.
        long id = heist(bob, alice);
        TestHost.run(alice, "/association");
        // Alice's screen must show a row holding the case id, species, owner, thief and the STOLEN
        // status, in that order.
        assertTrue(Minecraft.clientOf(alice).screen.describe().matches(".*\\| " + id + " +Pikachu +Alice +Bob .* STOLEN \\|.*"));
        // Carol is in the owner's faction but is not the owner, so she cannot publish the quest.
        assertTrue(TestHost.run(carol, "/association request " + id).startsWith("Could not publish quest"));
        assertTrue(TestHost.run(alice, "/association request " + id).endsWith("Recovery quest published."));
        // Publishing broadcasts the help request, which Carol receives as her latest message.
        assertTrue(TestHost.text(carol.messages).endsWith("Alice needs help recovering Pikachu (case #" + id + ")"));
        // The owner cannot take her own quest, so only another player can be the helper.
        assertEquals("Cannot accept this quest.", TestHost.run(alice, "/association accept " + id));
        assertEquals("Accepted recovery quest #" + id, TestHost.run(carol, "/association accept " + id));
        // At x 40 Carol is outside the 16-block range of the rocket; at x 5 she is inside it.
        carol.setPos(40, 64, 0);
        assertTrue(TestHost.run(carol, "/association complete " + id).startsWith("You must be within 16 blocks of the rocket"));
        carol.setPos(5, 64, 0);
        // Carol starts from zero, so the reward text must match the stored values checked just
        // below: 130 reputation and a 500 balance.
        assertEquals("Recovery complete. +130 Reputation (newbie bonus), +500 PokeDollars.", TestHost.run(carol, "/association complete " + id));
        // The recovered Pikachu has the same UUID and is back in Alice's party at slot 0.
        assertEquals(pikachu.getUUID(), StorageProxy.getPartyNow(alice).getAll()[0].getUUID());
        assertEquals(StolenLog.Status.RECOVERED, RecoveryManager.byId(id).status);
        assertEquals(130, PlayerDataProvider.loadData(carol).getReputation());
        assertEquals(500, StorageProxy.getPartyNow(carol).getBalance().intValue());

        // returnmistake on the RECOVERED case moves it to RETURNED for +10 reputation. The repeat
        // call is refused because the case is no longer in a state that allows it.
        assertEquals("Case #" + id + " marked as voluntary return. +10 Reputation.", TestHost.run(alice, "/association returnmistake " + id));
        assertEquals(StolenLog.Status.RETURNED, RecoveryManager.byId(id).status);
        assertEquals("This case cannot be marked as voluntary return.", TestHost.run(alice, "/association returnmistake " + id));

        // Second case: Dave's win takes the Pikachu again and leaves Alice's slot 0 empty.
        long second = heist(dave, alice);
        assertNull(StorageProxy.getPartyNow(alice).getAll()[0]);
        // Only the owner may reclaim, even when the caller is in the same faction.
        assertEquals("You can only reclaim your own cases.", TestHost.run(carol, "/association reclaim " + second));
        TestHost.run(alice, "/association request " + second);
        TestHost.run(carol, "/association accept " + second);
        // Alice reclaims while Carol still holds the accepted quest. Carol's later complete fails,
        // and her reputation stays at 130, so she gets no reward.
        assertTrue(TestHost.run(alice, "/association reclaim " + second).endsWith("Case #" + second + " reclaimed successfully."));
        assertEquals("Cannot complete: not the helper or not near the rocket.", TestHost.run(carol, "/association complete " + second));
        assertEquals(130, PlayerDataProvider.loadData(carol).getReputation());
        assertEquals(pikachu.getUUID(), StorageProxy.getPartyNow(alice).getAll()[0].getUUID());
        // A reclaimed case ends as RECOVERED, and the thief is no longer escaping.
        assertEquals(StolenLog.Status.RECOVERED, RecoveryManager.byId(second).status);
        assertFalse(EscapeManager.isEscaping(dave.getUUID()));
    }

    /** The Rocket starts a heist battle on the Trainer and the host ends it as the Rocket's win. */
    private static long heist(ServerPlayer rocket, ServerPlayer trainer) {
        TestHost.run(rocket, "/heist start " + trainer.getName().getString());
        // The battle is looked up through the rocket, who is the player that started it.
        BattleController battle = BattleRegistry.getBattle(rocket);
        Map<BattleParticipant, BattleResults> results = new HashMap<>();
        // Every participant whose entity is the rocket gets VICTORY and every other participant
        // gets DEFEAT, so the result does not depend on participant order.
        for (BattleParticipant p : battle.participants) {
            results.put(p, p.getEntity() == rocket ? BattleResults.VICTORY : BattleResults.DEFEAT);
        }
        battle.endBattle(results);
        // Takes the id of the log that was added last, on the expectation that this battle's log
        // is the newest one.
        return RecoveryManager.all().getLast().logId;
    }
}

/*
 * Checks the two ways a Rocket starts a heist without the command. One is a Poké Ball throw near a
 * Trainer inside a PVP zone. The other is staying near one for the aura dwell time. A throw in a
 * safe zone is cancelled with a message instead.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J21: a Rocket's Poké Ball throw near a Trainer in a PVP zone, or the heist aura, starts the heist battle. */
class HeistThrowAuraTest {
    /**
     * True when the throw event is not cancelled, that is, when the throw goes ahead.
     */
    static boolean thrown(ServerPlayer p) {
        return !Pixelmon.EVENT_BUS.post(new ThrowPokeballEvent(p, false)).isCanceled();
    }

    @Test
    void throwOrAuraNearATrainerStartsTheHeist() throws Exception {
        TestHost.boot("[features]", "heistAuraEnabled = true", "heistAuraDwellSeconds = 1");
        ServerPlayer admin = HeistBattleTest.admin();
        TestHost.zone(admin, "arena", "PVP", -30, -30, 30, 30);
        TestHost.zone(admin, "plaza", "safe", 100, 100, 130, 130);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 0.5, 0.5);
        ServerPlayer alice = TestHost.member("Alice", "trainer", 4.5, 0.5);
        TestHost.give(alice, "Eevee", 20);

        bob.setPos(110, 64, 110);
        int before = bob.messages.size();
        assertFalse(thrown(bob));
        assertEquals("Cannot throw pokeballs in safe zones.", TestHost.text(bob.messages.subList(before, bob.messages.size())));
        assertFalse(BattleRegistry.inBattle(bob));

        bob.setPos(0.5, 64, 0.5);
        assertFalse(thrown(bob));
        assertTrue(BattleRegistry.inBattle(alice));
        assertTrue(TestHost.text(alice.messages).contains("Bob is heisting you!"));
        TestHost.endBattle(BattleRegistry.getBattle(alice), alice);
        // Once that battle is over, Bob's next throw is not cancelled.
        assertTrue(thrown(bob));

        ServerPlayer dan = TestHost.member("Dan", "rocket", -3.5, 0.5);
        // A one-second dwell is 20 ticks: after 19, Dan is not yet in battle, and the 20th starts
        // his heist. Bob is not pulled into a battle.
        TestHost.tick(19);
        assertFalse(BattleRegistry.inBattle(dan));
        TestHost.tick(1);
        assertTrue(BattleRegistry.inBattle(dan));
        assertTrue(TestHost.text(dan.messages).contains("Heist initiated against Alice"));
        assertFalse(BattleRegistry.inBattle(bob));
    }
}

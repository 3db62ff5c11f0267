/*
 * Sets a SAFE zone over -10..10, then starts battles and posts trade events as Pixelmon does. A
 * battle is cancelled while Rocket member Bob is inside the zone, even though Trainer Carl is
 * outside it. The same battle starts once Bob moves out. A trade goes through until Bob's Eevee
 * carries the stolen NBT flag. After that, a trade offering it is cancelled even with the two
 * players passed in the other order.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.PixelmonTradeEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;

/** J25: battles with a player in a SAFE zone and trades offering a stolen Pokémon are refused. */
class SafeZoneAndTradeTest {
    @Test
    void safeZoneBattleAndStolenTradeAreCancelled() {
        TestHost.boot();
        TestHost.zone(TestHost.join("Admin", 2), "spawn", "SAFE", -10, -10, 10, 10);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 2.5, 2.5);
        ServerPlayer carl = TestHost.member("Carl", "trainer", 20.5, 2.5);
        Pokemon loot = TestHost.give(bob, "Eevee", 20);
        Pokemon plain = TestHost.give(carl, "Pidgey", 5);

        // Only Bob, at 2.5, is inside the zone; Carl stands at 20.5. One participant inside is
        // enough to cancel the battle and send Carl the safe-zone message.
        assertNull(EventPlay.battle(new PlayerParticipant(carl), new PlayerParticipant(bob)));
        assertFalse(BattleRegistry.inBattle(carl));
        assertTrue(TestHost.text(carl.messages).contains("Battles are disabled in safe zones."));
        bob.setPos(30.5, 64, 2.5);
        // At x 30.5 Bob is outside the zone, so the same pairing now starts a battle.
        assertNotNull(EventPlay.battle(new PlayerParticipant(carl), new PlayerParticipant(bob)));
        assertTrue(BattleRegistry.inBattle(bob));

        // The first trade uses the still-unmarked Eevee. The second swaps the player order and
        // offers it only after it is flagged as stolen, and is cancelled with a message to Carl.
        assertFalse(Pixelmon.EVENT_BUS.post(new PixelmonTradeEvent.Pre(bob, carl, loot, plain)).isCanceled());
        loot.getPersistentData().putBoolean(HeistManager.NBT_STOLEN, true);
        assertTrue(Pixelmon.EVENT_BUS.post(new PixelmonTradeEvent.Pre(carl, bob, plain, loot)).isCanceled());
        assertTrue(TestHost.text(carl.messages).contains("Cannot trade a stolen pokemon."));
    }
}

/*
 * Checks how the Black Market command splits its audience. Any player, including one with no
 * faction, can read a Dark Coins balance, but only Rockets get the market screen. Bob's coins are
 * set straight through player data, so his balance has a known value of 42.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.client.screen.BlackMarketScreen;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J7: /blackmarket [balance] for anyone; /blackmarket open sends the market to Rockets only. */
class BlackMarketCommandTest {
    @Test
    void balanceForAllAndMarketScreenForRocketsOnly() {
        TestHost.boot();
        ServerPlayer bob = TestHost.join("Bob", 0), alice = TestHost.join("Alice", 0), nia = TestHost.join("Nia", 0);
        TestHost.run(bob, "/faction join rocket");
        TestHost.run(alice, "/faction join trainer");
        PlayerDataProvider.modifyData(bob, d -> d.setDarkCoins(42));

        // The bare command prints the same balance line as the balance subcommand.
        assertEquals("Dark Coins: 42", TestHost.run(bob, "/blackmarket"));
        assertEquals("Dark Coins: 0", TestHost.run(alice, "/blackmarket balance"));
        assertEquals("Black Market is for Rocket members only.", TestHost.run(alice, "/blackmarket open"));
        // Nia never joined a faction, and she is refused with the same text as a Trainer.
        assertEquals("Black Market is for Rocket members only.", TestHost.run(nia, "/blackmarket open"));
        assertFalse(Minecraft.clientOf(alice).screen instanceof BlackMarketScreen);

        // A successful open replies with empty text. Its result is the screen on Bob's client, and
        // that screen's description must carry the balance.
        assertEquals("", TestHost.run(bob, "/blackmarket open"));
        Screen market = Minecraft.clientOf(bob).screen;
        assertTrue(market instanceof BlackMarketScreen && market.describe().contains("Dark Coins: 42 |"), market.describe());
    }
}

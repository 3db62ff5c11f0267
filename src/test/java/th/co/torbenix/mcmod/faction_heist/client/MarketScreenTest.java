/*
 * A Rocket given 100 Dark Coins by an operator opens the black market. The screen must list every
 * COMMON rotated item with its price and daily limit, and must not show the last RARE item. The
 * first button buys the first COMMON item: coins drop by its price, its stack reaches the
 * inventory, and a new screen shows the new balance and one fewer left. A second press right away
 * is refused by a cooldown with no coins spent, and a Trainer is turned away.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.MarketItem;
import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J7: /blackmarket open shows the rank's rotated stock; BUY spends Dark Coins, delivers and reopens. */
class MarketScreenTest {
    @Test
    void rocketOpensMarketBuysAndSeesNewBalance() {
        TestHost.boot();
        ServerPlayer op = TestHost.join("Op", 4);
        ServerPlayer bob = TestHost.join("Bob", 0);
        Minecraft client = Minecraft.clientOf(bob);
        TestHost.run(bob, "/faction join rocket");
        TestHost.run(op, "/darkcoin give Bob 100");

        TestHost.run(bob, "/blackmarket open");
        Screen market = client.screen;
        String shown = market.describe();
        assertTrue(shown.startsWith("Black Market: ") && shown.contains("Dark Coins: 100"), shown);
        List<MarketItem> stock = BlackMarketManager.rotatedStockFor(BlackMarketManager.Tier.COMMON);
        assertFalse(stock.isEmpty());
        // Each row reads name, two spaces, then the bracket; an item priced 20 with a limit of 5
        // would show "[20 DC, 5 left]".
        for (MarketItem mi : stock) assertTrue(shown.contains(mi.displayName + "  [" + mi.price + " DC, " + mi.dailyLimit + " left]"), shown);
        // The last RARE item's name must be absent, so this player is not shown the RARE stock.
        assertFalse(shown.contains(BlackMarketManager.rotatedStockFor(BlackMarketManager.Tier.RARE).getLast().displayName), shown);

        Minecraft.setCurrent(client);
        market.buttons().getFirst().onPress();
        MarketItem bought = stock.getFirst();
        // The balance after buying is 100 minus the price, so a 30-coin item leaves 70.
        long left = 100 - bought.price;
        assertEquals(left, PlayerDataProvider.loadData(bob).getDarkCoins());
        ItemStack expected = bought.newStack();
        // The stack is matched by item and count, since the delivered stack is a different object
        // from the one newStack built.
        assertTrue(bob.getInventory().items.stream().anyMatch(s -> s.getItem() == expected.getItem() && s.getCount() == expected.getCount()));
        assertTrue(bob.messages.getLast().getString().startsWith("Purchased " + bought.displayName));
        // A purchase replaces the screen with a new one rather than updating it, so the reopened
        // text is read from client.screen.
        assertNotSame(market, client.screen);
        String reopened = client.screen.describe();
        assertTrue(reopened.contains("Dark Coins: " + left + " |") && reopened.contains(bought.displayName + "  [" + bought.price + " DC, " + (bought.dailyLimit - 1) + " left]"), reopened);

        // The first button on the reopened screen is pressed at once; the cooldown refuses it and
        // the balance stays at left.
        client.screen.buttons().getFirst().onPress();
        assertEquals("Slow down. Wait a moment before purchasing again.", bob.messages.getLast().getString());
        assertEquals(left, PlayerDataProvider.loadData(bob).getDarkCoins());
        ServerPlayer tia = TestHost.join("Tia", 0);
        TestHost.run(tia, "/faction join trainer");
        assertTrue(TestHost.run(tia, "/blackmarket open").contains("Rocket members only"));
    }
}

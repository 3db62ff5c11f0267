/*
 * Drives each player's client through its screen buttons. The first test covers a new player: the
 * faction picker opens and Escape does not close it. The first button picks Trainer, any later
 * pick is refused, and a fresh login skips the picker but already holds the faction on the client.
 * The second test stores starter picks per faction: switching to a faction with no pick shows the
 * starter list again, and switching back restores that faction's starter with no new offer.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.TickHandler;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.config.starter.StarterList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.networing.FactionPickPayload;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/** J19: the faction picker on login and data sync; J32: the starter mixin keeps the pick per faction. */
class FactionClientTest {
    @BeforeAll
    static void boot() {
        TestHost.boot();
    }

    @Test
    void newPlayerPicksTrainerOnTheScreenAndLaterLoginsSyncData() {
        ServerPlayer carl = TestHost.join("Carl", 0);
        Minecraft client = Minecraft.clientOf(carl);
        // The screen's description is passed as the failure message, so a mismatch shows what was
        // on screen.
        assertTrue(client.screen.describe().startsWith("Select Your Faction: Choose Your Faction"), client.screen.describe());
        // Key code 256 is Escape; a false return means the picker stays open.
        assertFalse(client.screen.keyPressed(256, 0, 0));
        Minecraft.setCurrent(client);
        client.screen.buttons().getFirst().onPress();
        assertEquals(EnumFaction.TRAINER, PlayerDataProvider.loadData(carl).getFaction());
        assertEquals("You have joined the Trainer faction.", carl.messages.getLast().getString());
        assertNull(client.screen);
        // A pick sent straight to the server after the faction is set gets only the lock message.
        PacketDistributor.sendToServer(new FactionPickPayload("rocket"));
        assertEquals("Your faction is locked.", carl.messages.getLast().getString());

        // After leaving and joining again, the new client opens no picker, and its own player copy
        // reads Trainer, so the data was sent on login.
        TestHost.server.leave(carl);
        ServerPlayer again = TestHost.join("Carl", 0);
        client = Minecraft.clientOf(again);
        assertNull(client.screen);
        assertEquals(EnumFaction.TRAINER, PlayerDataProvider.loadData(client.player).getFaction());
    }

    @Test
    void starterPickIsKeptUnderThePlayersFaction() {
        ServerPlayer dana = TestHost.join("Dana", 4);
        boolean[] offered = {true, true, true};

        TestHost.run(dana, "/faction join rocket");
        // Index 1, picked as Rocket, is what comes back as Charmander at the end; index 2, picked
        // as Trainer, gives Squirtle.
        assertTrue(StarterList.pick(dana, 1, offered));
        assertTrue(PlayerDataProvider.loadData(dana).getStarterPicked(EnumFaction.ROCKET));
        TestHost.run(dana, "/faction join trainer");
        assertTrue(TickHandler.isShowingStarterList(dana));
        assertTrue(StarterList.pick(dana, 2, offered));
        assertTrue(PlayerDataProvider.loadData(dana).getStarterPicked(EnumFaction.TRAINER));
        assertEquals("Squirtle", StorageProxy.getPartyNow(dana).getAll()[0].getSpecies().getName());
        TestHost.run(dana, "/faction join rocket");
        assertFalse(TickHandler.isShowingStarterList(dana));
        assertEquals("Charmander", StorageProxy.getPartyNow(dana).getAll()[0].getSpecies().getName());
        // Rocket already has a stored pick, so a further pick is refused.
        assertFalse(StarterList.pick(dana, 0, offered));
    }
}

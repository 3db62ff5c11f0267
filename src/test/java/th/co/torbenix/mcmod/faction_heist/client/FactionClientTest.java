package th.co.torbenix.mcmod.faction_heist.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.config.starter.StarterList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.mixin.MixinStarterList;
import th.co.torbenix.mcmod.faction_heist.networing.FactionPickPayload;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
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
        assertTrue(client.screen.describe().startsWith("Select Your Faction: Choose Your Faction"), client.screen.describe());
        assertFalse(client.screen.keyPressed(256, 0, 0));
        Minecraft.setCurrent(client);
        client.screen.buttons().getFirst().onPress();
        assertEquals(EnumFaction.TRAINER, PlayerDataProvider.loadData(carl).getFaction());
        assertEquals("You have joined the Trainer faction.", carl.messages.getLast().getString());
        assertNull(client.screen);
        PacketDistributor.sendToServer(new FactionPickPayload("rocket"));
        assertEquals("Your faction is locked.", carl.messages.getLast().getString());

        TestHost.server.leave(carl);
        ServerPlayer again = TestHost.join("Carl", 0);
        client = Minecraft.clientOf(again);
        assertNull(client.screen);
        assertEquals(EnumFaction.TRAINER, PlayerDataProvider.loadData(client.player).getFaction());
    }

    @Test
    void starterPickIsKeptUnderThePlayersFaction() throws Exception {
        ServerPlayer dana = TestHost.join("Dana", 4);
        Method wrap = MixinStarterList.class.getDeclaredMethod("wrap_pick", ServerPlayer.class, int.class, boolean[].class, Operation.class);
        wrap.setAccessible(true);
        Operation<Boolean> original = args -> StarterList.pick((ServerPlayer) args[0], (int) args[1], (boolean[]) args[2]);
        boolean[] offered = {true, true, true};

        TestHost.run(dana, "/faction join rocket");
        assertEquals(true, wrap.invoke(null, dana, 1, offered, original));
        TestHost.run(dana, "/faction join trainer");
        assertEquals(true, wrap.invoke(null, dana, 2, offered, original));
        IPlayerData data = PlayerDataProvider.loadData(dana);
        assertTrue(data.getStarterPicked(EnumFaction.ROCKET) && data.getStarterPicked(EnumFaction.TRAINER));
        assertEquals("Squirtle", StorageProxy.getPartyNow(dana).getAll()[0].getSpecies().getName());
        TestHost.run(dana, "/faction join rocket");
        assertEquals("Charmander", StorageProxy.getPartyNow(dana).getAll()[0].getSpecies().getName());
        assertEquals(false, wrap.invoke(null, dana, 0, offered, original));
    }
}

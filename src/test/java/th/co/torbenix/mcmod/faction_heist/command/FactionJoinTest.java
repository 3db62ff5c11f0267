/*
 * Covers joining and switching factions under the default config, where allowFactionChange is
 * false. A first join succeeds and opens the starter list, but later switches are refused until
 * the player has permission 2. Each switch saves the current party and PC to files named by UUID
 * and faction, then loads the target faction's saved storage: Pikachu and Eevee come back on
 * returning to Trainer, and Zubat comes back on returning to Rocket. A directory placed at a
 * save's .tmp path makes that save fail, and the switch must then be abandoned with storage and
 * faction unchanged.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.pixelmonmod.pixelmon.TickHandler;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/** J4: /faction join: first join, the default lock and its op override, party and PC kept per faction. */
class FactionJoinTest {
    @Test
    void switchingIsLockedForPlayersAndSwapsPartyAndPcForOps() throws Exception {
        TestHost.boot();
        Path run = TestHost.runDir;
        // The generated config must hold the lock default that the refusals below depend on.
        assertTrue(Files.readString(run.resolve("config/faction_heist-common.toml")).contains("allowFactionChange = false"));
        ServerPlayer alice = TestHost.join("Alice", 0);
        assertEquals("Invalid faction. Use 'trainer' or 'rocket'.", TestHost.run(alice, "/faction join pirates"));
        // "none" gets a shorter message than an unknown name, so it is told apart from text that
        // is not recognised.
        assertEquals("Invalid faction.", TestHost.run(alice, "/faction join none"));
        assertEquals("You have joined the Trainer faction.", TestHost.run(alice, "/faction join trainer"));
        assertTrue(TickHandler.isShowingStarterList(alice));
        TestHost.give(alice, "Pikachu", 5);
        StorageProxy.getPCForPlayerNow(alice).add(PokemonBuilder.builder().species("Eevee").level(3).build());

        assertEquals("You are already in the Trainer faction.", TestHost.run(alice, "/faction join trainer"));
        // The lock applies only to switching, and the stored faction stays TRAINER.
        assertEquals("Your faction is locked. Ask an admin if you need to change.", TestHost.run(alice, "/faction join rocket"));
        assertEquals(EnumFaction.TRAINER, PlayerDataProvider.loadData(alice).getFaction());

        alice.setPermissionLevel(2);
        // An upper-case faction name is accepted.
        assertEquals("You have changed to the Rocket faction.", TestHost.run(alice, "/faction join ROCKET"));
        String id = alice.getUUID().toString();
        assertTrue(Files.exists(run.resolve("world/faction_heist/party/" + id + "_TRAINER.dat")));
        assertTrue(Files.exists(run.resolve("world/faction_heist/pc/" + id + "_TRAINER.dat")));
        // The new faction starts with an empty party and PC, so the joined species names are
        // empty.
        assertEquals("", names(StorageProxy.getPartyNow(alice)) + names(StorageProxy.getPCForPlayerNow(alice)));
        TestHost.give(alice, "Zubat", 7);

        TestHost.run(alice, "/faction join trainer");
        assertEquals("Pikachu", names(StorageProxy.getPartyNow(alice)));
        assertEquals("Eevee", names(StorageProxy.getPCForPlayerNow(alice)));
        // Switching back saves the Rocket storage under its own faction suffix.
        assertTrue(Files.exists(run.resolve("world/faction_heist/party/" + id + "_ROCKET.dat")));
        TestHost.run(alice, "/faction join rocket");
        assertEquals("Zubat", names(StorageProxy.getPartyNow(alice)));

        String failed = "Your Pokemon could not be saved, so your faction was not changed.";
        // A directory at the party save's .tmp path makes the party save fail. The PC path is
        // blocked the same way below, so each save's failure is checked on its own.
        Path blocked = Files.createDirectories(run.resolve("world/faction_heist/party/" + id + "_ROCKET.dat.tmp"));
        assertEquals(failed, TestHost.run(alice, "/faction join trainer"));
        assertEquals("Zubat", names(StorageProxy.getPartyNow(alice)));
        Files.delete(blocked);
        Files.createDirectories(run.resolve("world/faction_heist/pc/" + id + "_ROCKET.dat.tmp"));
        assertEquals(failed, TestHost.run(alice, "/faction join trainer"));
        assertEquals("Zubat", names(StorageProxy.getPartyNow(alice)));
        // After both failed switches the faction is still ROCKET and Zubat is still in the party.
        assertEquals(EnumFaction.ROCKET, PlayerDataProvider.loadData(alice).getFaction());
    }

    /**
     * Joins species names with no separator, so an empty result means the storage holds no
     * Pokemon; works for both party and PC.
     */
    private static String names(Iterable<Pokemon> storage) {
        StringBuilder b = new StringBuilder();
        for (Pokemon p : storage) b.append(p.getSpecies().getName());
        return b.toString();
    }
}

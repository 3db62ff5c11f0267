/*
 * Boots the host with a hand-written [faction] section, then reads back the rewritten config file
 * and checks that the edited allowFactionChange switch lets a player move from one faction to
 * another. The file must keep the edited value, replace the out-of-range maxSafeSlots of 9 with 3,
 * and add the absent cooldownSeconds at 300.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/** J2: an edited faction_heist-common.toml is read at start, completed with defaults, and takes effect. */
class CommonConfigFileTest {
    @Test
    void editedConfigIsCompletedAtStartAndLetsFactionsChange() throws Exception {
        TestHost.boot("[faction]", "allowFactionChange = true", "maxSafeSlots = 9");
        String toml = Files.readString(TestHost.runDir.resolve("config/faction_heist-common.toml"));
        assertTrue(toml.contains("allowFactionChange = true"));
        assertTrue(toml.contains("maxSafeSlots = 3"), "out-of-range value replaced by its default");
        assertTrue(toml.contains("cooldownSeconds = 300"), "missing values written with defaults");

        ServerPlayer alice = TestHost.join("Alice", 0);
        // The first join gives Alice a faction, so the next join is a change, which only the
        // edited setting allows.
        TestHost.run(alice, "/faction join trainer");
        assertEquals("You have changed to the Rocket faction.", TestHost.run(alice, "/faction join rocket"));
        assertEquals(EnumFaction.ROCKET, PlayerDataProvider.loadData(alice).getFaction());
    }
}

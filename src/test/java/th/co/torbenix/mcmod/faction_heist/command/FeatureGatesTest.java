/*
 * Boots with a [features] section that switches off six features, then runs each gated command as
 * an op Trainer and expects its refusal text. Using permission 2 means the refusals come from the
 * feature switches, not from permission checks. The final asserts show the refused commands left
 * nothing behind: no safe slot stored and no lab room set.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static th.co.torbenix.mcmod.faction_heist.TestHost.run;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.manager.HqRoomManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J10, J13, J15-J18: each command refuses while its feature is switched off in the config file. */
class FeatureGatesTest {
    @Test
    void disabledFeaturesRefuseTheirCommands() {
        // Each argument is one line of the config file, written before startup.
        TestHost.boot("[features]", "dailyQuestsEnabled = false", "ransomEnabled = false", "promotionQuestsEnabled = false",
                "safeSlotEnabled = false", "protectionItemEnabled = false", "hqRoomsEnabled = false");
        ServerPlayer amy = TestHost.join("Amy", 2);
        run(amy, "/faction join trainer");
        assertEquals("Daily quests are disabled.", run(amy, "/daily"));
        assertEquals("Ransom is disabled.", run(amy, "/heist ransom 50"));
        assertEquals("Promotion quests are disabled.", run(amy, "/promotion"));
        assertEquals("Safe slots are disabled.", run(amy, "/safeslot add 1"));
        assertEquals("Heist guards are disabled.", run(amy, "/protect 0"));
        assertEquals("HQ rooms are disabled.", run(amy, "/hq set lab"));
        // Both the set form and the teleport form of the HQ command are refused.
        assertEquals("HQ rooms are disabled.", run(amy, "/hq lab"));
        assertEquals(0, PlayerDataProvider.loadData(amy).getSafeSlots().length);
        assertNull(HqRoomManager.get("lab"));
    }
}

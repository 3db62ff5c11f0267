/*
 * Checks both punish paths against a Rocket who starts at 120 infamy. Admin punish needs
 * permission 2 and targets only Rockets. Boss punish needs the caller to hold BOSS rank and
 * refuses both self-targets and non-Rockets. Each punishment here takes 50 infamy, so 120 goes to
 * 70 and then to 20, and the target is told who punished him.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/** J6: /faction punish (permission 2) and /faction bosspunish (BOSS Rockets only) take bossPunishInfamy. */
class FactionPunishTest {
    @Test
    void opsAndBossesTakeInfamyFromRockets() {
        TestHost.boot();
        ServerPlayer admin = TestHost.join("Admin", 2), alice = TestHost.join("Alice", 0);
        ServerPlayer bob = TestHost.join("Bob", 0), boss = TestHost.join("Giovanni", 0);
        TestHost.run(alice, "/faction join trainer");
        TestHost.run(bob, "/faction join rocket");
        TestHost.run(boss, "/faction join rocket");
        PlayerDataProvider.modifyData(bob, d -> d.setInfamy(120));
        // Giovanni is made BOSS through data but stays at permission 0, so his access to
        // bosspunish comes from rank, not op level.
        PlayerDataProvider.modifyData(boss, d -> d.setRocketRank(EnumRank.RocketRank.BOSS));

        // At permission 0 the punish branch fails to parse.
        assertTrue(TestHost.run(bob, "/faction punish Giovanni").startsWith("Incorrect argument for command"));
        // Alice is a Trainer, so the admin path refuses her.
        assertEquals("Punish only applies to Rocket members.", TestHost.run(admin, "/faction punish Alice"));
        assertEquals("Punished Bob (-50 Infamy).", TestHost.run(admin, "/faction punish Bob"));
        // 120 - 50 = 70.
        assertEquals(70, PlayerDataProvider.loadData(bob).getInfamy());
        assertTrue(TestHost.text(bob.messages).contains("Admin punishment: -50 Infamy."));

        assertEquals("Only BOSS Rockets may issue this command.", TestHost.run(bob, "/faction bosspunish Giovanni"));
        assertEquals("Cannot punish yourself.", TestHost.run(boss, "/faction bosspunish Giovanni"));
        assertEquals("Target must be a Rocket member.", TestHost.run(boss, "/faction bosspunish Alice"));
        assertEquals("Punished Bob (-50 Infamy).", TestHost.run(boss, "/faction bosspunish Bob"));
        // 70 - 50 = 20.
        assertEquals(20, PlayerDataProvider.loadData(bob).getInfamy());
        assertTrue(TestHost.text(bob.messages).contains("Boss Giovanni punished you: -50 Infamy."));
    }
}

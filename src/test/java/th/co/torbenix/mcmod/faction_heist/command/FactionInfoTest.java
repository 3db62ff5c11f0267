/*
 * Sets ranks, reputation, infamy, Dark Coins and safe slots straight through player data. It then
 * compares the full text of /faction and /faction info against expected blocks for a Trainer, a
 * Rocket, an op looking up another player, and a player with no faction. Trainer blocks show
 * reputation and next-rank progress, while Rocket blocks show infamy, coins and bounty tier
 * instead.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/** J5: /faction and /faction info [player]: each faction's summary; another player's needs permission 2. */
class FactionInfoTest {
    @Test
    void summaryPerFactionAndOthersOnlyForOps() {
        TestHost.boot();
        ServerPlayer alice = TestHost.join("Alice", 0), bob = TestHost.join("Bob", 0), admin = TestHost.join("Admin", 2);
        TestHost.run(alice, "/faction join trainer");
        TestHost.run(bob, "/faction join rocket");
        PlayerDataProvider.modifyData(alice, d -> {
            d.setTrainerRank(EnumRank.TrainerRank.RANGER);
            d.setReputation(620);
            // Slots are added as 2 then 0 and expected back as [2, 0], so insertion order is kept
            // rather than sorted.
            d.addSafeSlot(2);
            d.addSafeSlot(0);
        });
        PlayerDataProvider.modifyData(bob, d -> {
            d.setRocketRank(EnumRank.RocketRank.BOSS);
            d.setInfamy(5200);
            d.setDarkCoins(42);
        });

        assertEquals("Alice's Faction Info\nFaction: Trainer\nRank: Ranger\nReputation: 620\n"
                + "Next Rank: Elite (620/2000)\nSafe Slots: [2, 0]", TestHost.run(alice, "/faction"));
        String bobInfo = "Bob's Faction Info\nFaction: Rocket\nRank: Boss\nInfamy: 5200\nDark Coins: 42\n"
                + "Bounty Tier: S_RANK\nSafe Slots: []";
        assertEquals(bobInfo, TestHost.run(bob, "/faction info"));
        // Alice at permission 0 cannot name another player, so the player argument fails to parse.
        assertTrue(TestHost.run(alice, "/faction info Bob").startsWith("Incorrect argument for command"));
        assertEquals(bobInfo, TestHost.run(admin, "/faction info Bob"));
        // With no faction only the Faction and Safe Slots lines appear.
        assertEquals("Admin's Faction Info\nFaction: None\nSafe Slots: []", TestHost.run(admin, "/faction"));
    }
}

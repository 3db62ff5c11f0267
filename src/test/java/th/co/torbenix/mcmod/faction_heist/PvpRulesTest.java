/*
 * Lays three zones side by side along x: a pvp arena from -30 to 30, an outlaw HQ from 40 to 70
 * and a safe plaza from 100 to 130. Players move between them to test each damage rule by the
 * reputation or infamy it leaves behind. Every player except Bob starts at 100 of each, so each
 * penalty shows as a drop from 100.
 */
package th.co.torbenix.mcmod.faction_heist;

import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J24: no damage in SAFE zones; penalties for friendly fire, heist interference and Rocket-on-Rocket in the HQ; Trainers kept out of the HQ. */
class PvpRulesTest {
    static int rep(ServerPlayer p) {
        return PlayerDataProvider.loadData(p).getReputation();
    }

    static int infamy(ServerPlayer p) {
        return PlayerDataProvider.loadData(p).getInfamy();
    }

    @Test
    void pvpRulesByZoneAndFaction() throws Exception {
        TestHost.boot();
        ServerPlayer admin = HeistBattleTest.admin();
        TestHost.zone(admin, "arena", "pvp", -30, -30, 30, 30);
        TestHost.zone(admin, "hq", "outlaw", 40, -30, 70, 30);
        TestHost.zone(admin, "plaza", "safe", 100, -30, 130, 30);
        ServerPlayer alice = TestHost.member("Alice", "trainer", 110, 0.5);
        ServerPlayer ann = TestHost.member("Ann", "trainer", 112, 0.5);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 0.5, 0.5);
        ServerPlayer ben = TestHost.member("Ben", "rocket", 1.5, 0.5);
        for (ServerPlayer p : new ServerPlayer[] {alice, ann, ben}) {
            PlayerDataProvider.modifyData(p, d -> { d.setReputation(100); d.setInfamy(100); });
        }

        // Alice and Ann stand at x 110 and 112, inside the plaza, so the hit is refused and Ann
        // keeps her full 20 health.
        assertFalse(ann.hurt(new DamageSource(alice), 4));
        assertEquals(20f, ann.getHealth());
        assertTrue(TestHost.text(alice.messages).contains("PvP is disabled in safe zones."));

        // Both Trainers are now in the arena, so friendly fire lands; two hits take Ann from 100
        // to 85 reputation.
        alice.setPos(3.5, 64, 0.5);
        ann.setPos(4.5, 64, 0.5);
        assertTrue(alice.hurt(new DamageSource(ann), 2));
        assertTrue(alice.hurt(new DamageSource(ann), 2));
        assertEquals(85, rep(ann));

        // Bob wins a heist battle against Ann; when Alice, a Trainer, then hits Bob, her
        // reputation drops from 100 to 90.
        TestHost.give(ann, "Eevee", 20);
        TestHost.run(bob, "/heist start Ann");
        TestHost.endBattle(BattleRegistry.getBattle(bob), bob);
        assertTrue(bob.hurt(new DamageSource(alice), 2));
        assertEquals(90, rep(alice));

        // A Rocket hitting a Rocket in the arena costs no infamy, but the same hit at x 50, inside
        // the HQ, takes Ben from 100 to 90.
        ServerPlayer cid = TestHost.member("Cid", "rocket", 2.5, 0.5);
        assertTrue(cid.hurt(new DamageSource(ben), 2));
        assertEquals(100, infamy(ben));
        cid.setPos(50, 64, 0.5);
        assertTrue(cid.hurt(new DamageSource(ben), 2));
        assertEquals(90, infamy(ben));

        // Alice stands at x 3.5 in the arena while the first ten ticks run. After she steps into
        // the HQ and ten more ticks pass, she is back at x 3.5, while Cid, a Rocket, stays at x
        // 55.
        TestHost.tick(10);
        alice.setPos(55, 64, 5);
        cid.setPos(55, 64, 6);
        TestHost.tick(10);
        assertEquals(3.5, alice.getX());
        assertTrue(TestHost.text(alice.messages).contains("Trainers cannot enter Rocket HQ."));
        assertEquals(55, cid.getX());
    }
}

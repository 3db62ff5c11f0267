package th.co.torbenix.mcmod.faction_heist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pixelmonmod.pixelmon.battles.BattleRegistry;

import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/** A heist played as the game does: a PvP zone from the zone tool, /heist start, the battle won by the Rocket. */
final class HeistFlow {
    private HeistFlow() {
    }

    static StolenLog winHeist() {
        ServerPlayer admin = TestHost.join("Admin", 4);
        TestHost.zone(admin, "arena", "pvp", -20, -20, 20, 20);
        ServerPlayer alice = TestHost.member("Alice", "trainer", 0.5, 0.5);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 3, 3);
        TestHost.give(alice, "Pikachu", 12);

        TestHost.run(bob, "/heist start Alice");
        TestHost.endBattle(BattleRegistry.getBattle(bob), bob);
        assertEquals(1, RecoveryManager.all().size());
        return RecoveryManager.all().getFirst();
    }
}

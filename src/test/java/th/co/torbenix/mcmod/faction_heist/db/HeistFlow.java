package th.co.torbenix.mcmod.faction_heist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/** A heist played as the game does: a PvP zone from the zone tool, /heist start, the battle won by the Rocket. */
final class HeistFlow {
    private HeistFlow() {
    }

    static StolenLog winHeist() {
        ServerPlayer admin = TestHost.join("Admin", 4);
        for (int[] c : new int[][]{{-20, -20}, {20, -20}, {20, 20}, {-20, 20}}) {
            ModItems.ZONE_TOOL_ITEM.get().useOn(new UseOnContext(admin, InteractionHand.MAIN_HAND, new BlockPos(c[0], 64, c[1])));
        }
        TestHost.run(admin, "/zone create arena pvp");
        ServerPlayer alice = TestHost.join("Alice", 0);
        ServerPlayer bob = TestHost.join("Bob", 0);
        TestHost.run(alice, "/faction join trainer");
        TestHost.run(bob, "/faction join rocket");
        TestHost.give(alice, "Pikachu", 12);
        bob.setPos(3, 64, 3);

        TestHost.run(bob, "/heist start Alice");
        BattleController battle = BattleRegistry.getBattle(bob);
        BattleParticipant rocketSide = battle.participants.get(0), trainerSide = battle.participants.get(1);
        battle.endBattle(Map.of(rocketSide, BattleResults.VICTORY, trainerSide, BattleResults.DEFEAT));
        assertEquals(1, RecoveryManager.all().size());
        return RecoveryManager.all().getFirst();
    }
}

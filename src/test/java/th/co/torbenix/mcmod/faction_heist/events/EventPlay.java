package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;

import th.co.torbenix.mcmod.faction_heist.TestHost;

/** The host's moves the event tests share: zones from the zone tool, faction members, battles. */
final class EventPlay {
    private EventPlay() {
    }

    /** The admin takes a zone tool, right-clicks the square's corners and creates the zone. */
    static void zone(ServerPlayer admin, String name, String type, int x0, int z0, int x1, int z1) {
        TestHost.run(admin, "/zonetool give");
        for (int[] c : new int[][] {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}}) {
            admin.getMainHandItem().getItem().useOn(new UseOnContext(admin, InteractionHand.MAIN_HAND, new BlockPos(c[0], 64, c[1])));
        }
        assertTrue(TestHost.run(admin, "/zone create " + name + " " + type).contains("created"));
    }

    static ServerPlayer member(String name, String faction, double x, double z) {
        ServerPlayer p = TestHost.join(name, 0);
        TestHost.run(p, "/faction join " + faction);
        p.setPos(x, 64, z);
        return p;
    }

    /** Starts a battle as Pixelmon does; null when a listener cancelled it. */
    static BattleController battle(BattleParticipant one, BattleParticipant two) {
        return BattleBuilder.builder().teamOne(one).teamTwo(two).start().join();
    }

    /** The host ends the battle: the winner's side wins, every other side loses. */
    static void end(BattleController battle, Entity winner) {
        Map<BattleParticipant, BattleResults> results = new HashMap<>();
        for (BattleParticipant p : battle.participants) {
            results.put(p, p.getEntity() == winner ? BattleResults.VICTORY : BattleResults.DEFEAT);
        }
        battle.endBattle(results);
    }
}

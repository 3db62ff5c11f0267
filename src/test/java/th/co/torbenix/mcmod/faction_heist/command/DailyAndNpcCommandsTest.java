/*
 * Two tests share one booted host and an op created once in @BeforeAll, so players and config
 * changes persist across both tests, in whichever order JUnit runs them. The daily test sets
 * counters and the reset day directly, reads /daily, then moves the reset day back by one to force
 * a rollover, and finally runs the command from the console. The NPC test rewrites npcs.json and
 * reloads it, runs interact, tags and untags an NPC chosen by where the op is facing, and finishes
 * with the built-in pctest.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static th.co.torbenix.mcmod.faction_heist.TestHost.run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.manager.DailyMiniManager;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/** J10: /daily; J11: /factionheist npc list|interact|tag-rocket|untag-rocket and pctest. */
class DailyAndNpcCommandsTest {
    /**
     * Permission-2 player shared by both tests; npc and reload commands are run through it.
     */
    static ServerPlayer op;

    @BeforeAll
    static void boot() {
        TestHost.boot();
        op = TestHost.join("Op", 2);
    }

    @Test
    void dailyShowsTheFactionsChallengesAndRollsOverAStaleDay() {
        ServerPlayer alice = TestHost.join("Alice", 0);
        run(alice, "/faction join trainer");
        long today = DailyMiniManager.currentEpochDay();
        // A counter of 7 exceeds the goal of 3, and the shown progress is capped at 3/3 with a
        // tick. Setting the reset day to today stops this read from rolling the counters over.
        PlayerDataProvider.modifyData(alice, d -> { d.setCounter("daily_catch", 7); d.setDailyResetEpochDay(today); });
        String shown = run(alice, "/daily");
        assertTrue(shown.contains("Catch 3 Pokemon: 3/3 ✓") && shown.contains("Defeat 1 Rocket: 0/1"), shown);
        // The Trainer's list must contain no heist challenge.
        assertFalse(shown.contains("Heist"), shown);

        // A reset day of yesterday is stale, so the next /daily zeroes the counter and stamps
        // today's day.
        PlayerDataProvider.modifyData(alice, d -> d.setDailyResetEpochDay(today - 1));
        assertTrue(run(alice, "/daily").contains("Catch 3 Pokemon: 0/3"));
        assertEquals(0, PlayerDataProvider.loadData(alice).getCounter("daily_catch"));
        assertEquals(today, PlayerDataProvider.loadData(alice).getDailyResetEpochDay());

        List<Component> console = new ArrayList<>();
        // Only messages with a null player, that is console output, are collected.
        TestHost.server.messageSink = (p, m) -> { if (p == null) console.add(m); };
        // The console source has no player, so the command replies that a player is required
        // instead of showing challenges.
        TestHost.server.getCommands().performPrefixedCommand(TestHost.server.createCommandSourceStack(), "/daily");
        assertTrue(TestHost.text(console).contains("player is required"), TestHost.text(console));
    }

    @Test
    void npcCommandsListInteractTagAndSelfTest() throws Exception {
        // Listed before any npcs.json is written, so this entry comes from the default set.
        assertTrue(run(op, "/factionheist npc list").contains("rank_examiner — Rocket Rank Examiner [RANK_HALL]"));
        ServerPlayer bob = TestHost.join("Bob", 0);
        run(bob, "/faction join rocket");
        Path npcs = TestHost.runDir.resolve("config/faction_heist/npcs.json");
        // The {player} placeholder takes the target's name, so interacting for Bob gives him 7
        // Dark Coins; the interact command itself prints nothing.
        Files.writeString(npcs, "[{\"id\":\"paymaster\",\"interactCommands\":[\"/darkcoin give {player} 7\"]}]");
        run(op, "/factionheist reload");
        assertEquals("", run(op, "/factionheist npc interact paymaster Bob"));
        assertEquals(7, PlayerDataProvider.loadData(bob).getDarkCoins());
        // An unknown id is reported without a player argument being given.
        assertTrue(run(op, "/factionheist npc interact nobody").contains("Unknown NPC id: nobody"));

        // The NPC stands 3 blocks along +z from the op. With yaw 0 the op faces +z, so it is in
        // the crosshair; after turning to yaw 180 nothing is there.
        NPC npc = new NPC(op.serverLevel());
        npc.setPos(op.getX(), op.getY(), op.getZ() + 3);
        op.serverLevel().addFreshEntity(npc);
        op.setRot(0, 0);
        // The rank word and sight value given to the command are echoed back as AGENT and 10 and
        // stored on the NPC.
        assertTrue(run(op, "/factionheist npc tag-rocket agent 10").contains("(rank=AGENT, sight=10)"));
        assertTrue(NpcGruntManager.isGrunt(npc));
        assertEquals(EnumRank.RocketRank.AGENT, NpcGruntManager.rankOf(npc));
        assertTrue(run(op, "/factionheist npc untag-rocket").contains("Removed Rocket grunt tag"));
        assertFalse(NpcGruntManager.isGrunt(npc));
        // A second untag finds no tag and says so rather than failing silently.
        assertTrue(run(op, "/factionheist npc untag-rocket").contains("isn't tagged"));
        op.setRot(180, 0);
        assertTrue(run(op, "/factionheist npc tag-rocket").contains("No Pixelmon NPC in your crosshair"));

        // The whole pctest output is passed as the failure message, so a failing check shows up in
        // the report.
        String pctest = run(op, "/factionheist pctest");
        assertTrue(pctest.endsWith("[PCTEST] ALL PASS"), pctest);
    }
}

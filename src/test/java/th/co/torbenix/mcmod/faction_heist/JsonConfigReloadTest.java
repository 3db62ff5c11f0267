/*
 * Checks that the five JSON files exist as arrays after boot and that /factionheist reload applies
 * edits to the market and the daily quests. The edits are written before the reload. Until an
 * operator runs it, Bob's /daily still shows the default quest, and a level-0 player cannot use
 * the command at all.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J3: the five JSON configs are written on start; /factionheist reload reads edits and rebuilds catalog and quest index. */
class JsonConfigReloadTest {
    @Test
    void reloadReadsEditedFilesForOpsOnly() throws Exception {
        TestHost.boot();
        Path dir = TestHost.runDir.resolve("config/faction_heist");
        for (String f : new String[] {"black_market", "daily_quests", "events", "npcs", "promotions"}) {
            assertTrue(Files.readString(dir.resolve(f + ".json")).startsWith("["), f);
        }
        ServerPlayer admin = TestHost.join("Admin", 2);
        ServerPlayer bob = TestHost.join("Bob", 0);
        TestHost.run(bob, "/faction join rocket");
        Files.writeString(dir.resolve("black_market.json"),
                "[{\"id\":\"lockpick\",\"displayName\":\"Lockpick\",\"itemId\":\"minecraft:potion\",\"price\":3,\"dailyLimit\":2}]");
        Files.writeString(dir.resolve("daily_quests.json"),
                "[{\"counter\":\"capture_any\",\"description\":\"Catch anything\",\"required\":1}]");

        assertTrue(TestHost.run(bob, "/factionheist reload").startsWith("Unknown or incomplete command"));
        assertTrue(TestHost.run(bob, "/daily").contains("Win 1 Heist"));
        assertEquals("Faction Heist JSON configs reloaded: black_market, daily_quests, events, npcs, promotions",
                TestHost.run(admin, "/factionheist reload"));

        TestHost.run(bob, "/blackmarket open");
        // The screen opened on Bob's client is described as text, so the one edited item, with its
        // price and daily limit, can be matched.
        String market = Minecraft.clientOf(bob).screen.describe();
        assertTrue(market.contains("Lockpick  [3 DC, 2 left]"), market);
        assertFalse(market.contains("Smoke Ball"), market);
        assertEquals("Daily Challenges\n- Catch anything: 0/1\n", TestHost.run(bob, "/daily"));
        // A successful capture counts toward capture_any and completes the quest, which needs one.
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(bob, PokemonBuilder.builder().species("Rattata").build()));
        assertEquals("Daily Challenges\n- Catch anything: 1/1 ✓\n", TestHost.run(bob, "/daily"));
    }
}

/*
 * Writes a daily quest file and a promotion file into the mod's config directory, reloads them,
 * then posts capture events for a Rocket member and reads back the counters, infamy, rank and dark
 * coins. Two plain captures meet daily_catch (20 infamy). A shiny capture meets capture_shiny (1
 * infamy) and the AGENT objective. Winding the stored reset day back one day shows the daily
 * reward being paid again.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/** J26: captures raise the daily counters, each day's reward is paid once, infamy plus objectives promote. */
class DailyAndPromotionTest {
    @Test
    void capturesPayDailyRewardsOnceAndPromoteWhenObjectivesAreMet() throws Exception {
        // With 20 infamy already above the 15 set here, Rick still stays ROOKIE until the
        // capture_shiny objective is met.
        TestHost.boot("[progression]", "rocketExpAgent = 15");
        Path dir = TestHost.runDir.resolve("config/faction_heist");
        Files.writeString(dir.resolve("daily_quests.json"), "[{\"counter\":\"daily_catch\",\"required\":2,\"rewardInfamy\":20},"
                + "{\"counter\":\"capture_shiny\",\"required\":1,\"rewardInfamy\":1}]");
        Files.writeString(dir.resolve("promotions.json"), "[{\"faction\":\"ROCKET\",\"targetRank\":\"AGENT\",\"objectives\":"
                + "[{\"counter\":\"capture_shiny\",\"required\":1}],\"commandsOnPromote\":[\"/darkcoin give {player} 7\"]}]");
        // The JSON files are written after boot, so the reload is what makes them take effect.
        TestHost.run(TestHost.join("Admin", 2), "/factionheist reload");
        ServerPlayer rick = TestHost.member("Rick", "rocket", 0.5, 0.5);

        capture(rick, false);
        capture(rick, false);
        // Two captures reach daily_catch's required 2 and pay its 20 infamy: 0 → 20.
        IPlayerData data = PlayerDataProvider.loadData(rick);
        assertEquals(2, data.getCounter("daily_catch"));
        assertEquals(20, data.getInfamy());
        assertEquals(EnumRank.RocketRank.ROOKIE, data.getRocketRank());
        assertFalse(TestHost.text(rick.messages).contains("Promoted"));

        // The third capture raises daily_catch to 3 without paying it again. Being shiny, it takes
        // capture_shiny to 1 and pays 1 (20 → 21). That meets the AGENT objective, and the promote
        // command grants 7 dark coins.
        capture(rick, true);
        data = PlayerDataProvider.loadData(rick);
        assertEquals(3, data.getCounter("daily_catch"));
        assertEquals(1, data.getCounter("capture_shiny"));
        assertEquals(21, data.getInfamy());
        assertEquals(EnumRank.RocketRank.AGENT, data.getRocketRank());
        assertEquals(7, data.getDarkCoins());
        assertTrue(TestHost.text(rick.messages).contains("Promoted to Agent!"));

        // Moving the reset day back one acts as a new day. The next capture pays nothing (infamy
        // stays 21) and the one after pays 20 again (21 → 41), so daily_catch counted up from
        // zero.
        PlayerDataProvider.modifyData(rick, d -> d.setDailyResetEpochDay(d.getDailyResetEpochDay() - 1));
        capture(rick, false);
        assertEquals(21, PlayerDataProvider.loadData(rick).getInfamy());
        capture(rick, false);
        assertEquals(41, PlayerDataProvider.loadData(rick).getInfamy());
    }

    /**
     * Posts the same successful-capture event Pixelmon fires, always for a Pidgey, with only the
     * shiny flag varying.
     */
    private static void capture(ServerPlayer player, boolean shiny) {
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(player, PokemonBuilder.builder().species("Pidgey").shiny(shiny).build()));
    }
}

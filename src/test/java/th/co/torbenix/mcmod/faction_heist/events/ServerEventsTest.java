/*
 * Runs the faction war, bank raid, raid boss and legendary events one after another on a single
 * booted host and checks the messages, points and payouts each one produces. The war and the raid
 * are set to last 60 seconds with the auto scheduler off, and an admin standing outside a small
 * PVP zone starts each event by command. Rewards pile up on the same players throughout, so each
 * expected total builds on the earlier ones and the steps must keep this order.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.manager.FactionWarEvent;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J28: faction war points and rewards, bank raid payouts, raid boss kills and death, the event legendary's capture. */
class ServerEventsTest {
    @Test
    void eventsCountAndPayTheirRewards() {
        TestHost.boot("[events]", "factionWarDurationSeconds = 60", "bankRaidDurationSeconds = 60", "autoScheduler = false");
        ServerPlayer admin = TestHost.join("Admin", 2);
        TestHost.zone(admin, "arena", "PVP", -10, -10, 10, 10);
        // The boss and legendary searches below look in a box around this spot, which lies outside
        // the zone's -10..10 square.
        admin.setPos(50.5, 64, 50.5);
        ServerPlayer tom = TestHost.member("Tom", "trainer", 1.5, 1.5);
        ServerPlayer ann = TestHost.member("Ann", "trainer", 3.5, 1.5);
        ServerPlayer rick = TestHost.member("Rick", "rocket", 30.5, 1.5);

        assertTrue(TestHost.run(admin, "/event start factionwar").contains("Faction War started."));
        assertTrue(TestHost.run(admin, "/event start bankraid").contains("Heist Bank Raid started."));
        // 1200 ticks at Minecraft's 20 ticks per second are the 60 seconds set for both events, so
        // both have ended by the checks below.
        TestHost.tick(1200);
        assertFalse(FactionWarEvent.isActive());
        // Only Tom and Ann stood in the arena, and the rocket score is expected to be 0.
        assertTrue(TestHost.text(tom.messages).contains("Faction War winner: Trainer. T:118 R:0"));
        assertEquals(100, PlayerDataProvider.loadData(ann).getReputation());
        assertEquals(2000, StorageProxy.getPartyNow(ann).getBalance().intValue());
        assertEquals(0, PlayerDataProvider.loadData(rick).getInfamy());
        assertEquals(11 * 2, PlayerDataProvider.loadData(rick).getDarkCoins());

        TestHost.run(admin, "/event start raidboss Growlithe 30");
        // getFirst throws if no Pixelmon entity is in the box around the admin.
        PixelmonEntity boss = (PixelmonEntity) admin.serverLevel().getEntities(null, new AABB(49, 63, 49, 52, 67, 52), e -> e instanceof PixelmonEntity).getFirst();
        PixelmonEntity other = new PixelmonEntity(admin.serverLevel(), PokemonBuilder.builder().species("Zubat").build(), false);
        TestHost.endBattle(EventPlay.battle(new PlayerParticipant(tom), new WildPixelmonParticipant(other)), tom);
        assertFalse(TestHost.text(tom.messages).contains("Raid Boss kill counted"));
        TestHost.endBattle(EventPlay.battle(new PlayerParticipant(tom), new WildPixelmonParticipant(boss)), tom);
        assertTrue(TestHost.text(tom.messages).contains("Raid Boss kill counted! (1 total)"));
        // Right after this hit, Ann has gone from 100 to 130 reputation and Rick from 22 to 32
        // dark coins.
        boss.hurt(new DamageSource(tom), 100);
        assertEquals(130, PlayerDataProvider.loadData(ann).getReputation());
        assertEquals(22 + 10, PlayerDataProvider.loadData(rick).getDarkCoins());
        TestHost.run(admin, "/event stop");
        // The stop gives Ann no reputation: her 130 from before it grows only by the capture's 200
        // below.
        assertEquals(100 + 30 + 50, PlayerDataProvider.loadData(tom).getReputation());
        assertEquals(2000 + 1000 + 10000, StorageProxy.getPartyNow(tom).getBalance().intValue());

        TestHost.run(admin, "/event start legendary Mewtwo");
        PixelmonEntity legend = (PixelmonEntity) admin.serverLevel().getEntities(null, new AABB(49, 63, 49, 52, 67, 52),
                e -> e instanceof PixelmonEntity p && p != boss).getFirst();
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(ann, legend.getPokemon()));
        assertTrue(TestHost.text(rick.messages).contains("[Event] Ann caught the Legendary Mewtwo!"));
        assertEquals(130 + 200, PlayerDataProvider.loadData(ann).getReputation());
        assertEquals(2000 + 1000 + 5000, StorageProxy.getPartyNow(ann).getBalance().intValue());
        TestHost.run(admin, "/event stop");
        assertTrue(TestHost.text(ann.messages).contains("Legendary Contest winner: Ann (1 caught)"));
    }
}

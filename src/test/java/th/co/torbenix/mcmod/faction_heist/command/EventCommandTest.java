/*
 * Walks the event command from an empty state, through starting each event type, to stopping them
 * all. Alice at permission 0 checks the read-only status and list replies and that start is
 * refused to her. Admin at permission 2 stands at (10, 64, -5), where the raid boss and legendary
 * spawn, and the spawned helper finds each one by scanning his level for a PixelmonEntity whose
 * persistent data has the given boolean tag set.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;

/** J9: /event status|list for all; start and stop for ops; raid boss and legendary spawn tagged at the caller. */
class EventCommandTest {
    @Test
    void opsStartAndStopEventsAndSpawnTaggedPokemon() {
        TestHost.boot();
        ServerPlayer admin = TestHost.join("Admin", 2), alice = TestHost.join("Alice", 0);
        admin.setPos(10, 64, -5);
        assertEquals("=== Active Events ===\n(no active events)", TestHost.run(alice, "/event"));
        assertEquals("=== Events ===\n(no scheduled events)", TestHost.run(alice, "/event list"));
        // Without permission 2 the start branch fails at parse time, so the reply is the generic
        // parser error.
        assertTrue(TestHost.run(alice, "/event start factionwar").startsWith("Incorrect argument for command"));
        assertTrue(TestHost.run(admin, "/event start pirates").startsWith("Unknown event type."));

        assertTrue(TestHost.run(admin, "/event start factionwar").endsWith("Faction War started."));
        // The event name is matched regardless of case, so FactionWar counts as the same event as
        // factionwar.
        assertEquals("Faction War is already active.", TestHost.run(admin, "/event start FactionWar"));
        // 20 ticks are one game second, so the 30-minute timer reads 29m 59s; T and R are still 0.
        TestHost.tick(20);
        assertEquals("=== Active Events ===\nFactionWar: T=0 R=0 29m 59s remaining\n", TestHost.run(alice, "/event status"));
        TestHost.run(admin, "/event start bankraid");
        TestHost.run(admin, "/event start raidboss Pikachu 30");
        TestHost.run(admin, "/event start legendary Mewtwo");
        // The raid boss announcement is followed directly by the legendary contest header in
        // Alice's messages.
        assertTrue(TestHost.text(alice.messages).contains("[Event] Raid Boss Pikachu (lvl 30) has appeared!\n"
                + "=== Legendary Contest"), TestHost.text(alice.messages));
        // Status lists every active event on its own line, in start order.
        assertTrue(TestHost.run(alice, "/event").endsWith("HeistBankRaid: active\nRaidBoss: target=pikachu lvl=30\nLegendaryContest: active\n"));

        PixelmonEntity boss = spawned(admin, EventCommand.NBT_RAID_BOSS), legend = spawned(admin, EventCommand.NBT_LEGENDARY);
        // A distance of 0 shows the boss spawned exactly at the admin's position.
        assertEquals(0f, boss.distanceTo(admin));
        assertEquals(30, boss.getPokemon().getPokemonLevel());
        // The legendary must be shiny, and the same tag is also set on its Pokemon's persistent
        // data.
        assertTrue(legend.getPokemon().isShiny() && legend.getPokemon().getPersistentData().getBoolean(EventCommand.NBT_LEGENDARY));

        assertTrue(TestHost.run(admin, "/event stop").endsWith("Active events stopped."));
        assertEquals("=== Active Events ===\n(no active events)", TestHost.run(alice, "/event"));
        // A second stop with nothing active gets its own reply.
        assertEquals("No active event.", TestHost.run(admin, "/event stop"));
    }

    /**
     * Returns the first tagged match, and throws AssertionError naming the tag so that a missing
     * spawn fails the test clearly.
     */
    private static PixelmonEntity spawned(ServerPlayer near, String tag) {
        for (Entity e : near.serverLevel().getEntities().getAll()) {
            if (e instanceof PixelmonEntity p && e.getPersistentData().getBoolean(tag)) return p;
        }
        throw new AssertionError("no entity tagged " + tag);
    }
}

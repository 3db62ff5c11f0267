/*
 * Drives the zone workflow through real commands and simulated tool clicks. An operator hands out
 * the zone tool, clicks block corners to build a per-player selection, and turns that selection
 * into a named zone with /zone create. The zone is then listed and removed. Each click calls the
 * held item's useOn directly at height 64, so the clicking player must already hold the zone tool
 * in the main hand. The asserts treat zone names case-insensitively: "Arena" is created, "arena"
 * is fetched, and "ARENA" is refused as taken.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static th.co.torbenix.mcmod.faction_heist.TestHost.run;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneSelection;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J12: /zonetool give and /zone create|list|remove from the zone tool's selection. */
class ZoneCommandTest {
    @Test
    void zoneToolSelectionBecomesAZone() {
        TestHost.boot();
        ServerPlayer admin = TestHost.join("Admin", 2);
        ServerPlayer bob = TestHost.join("Bob", 0);
        // Bob joined with 0 rather than 2. He gets the command parser's unknown-command reply, so
        // /zonetool is not available to him at all.
        assertTrue(run(bob, "/zonetool give").contains("Unknown or incomplete command"));
        assertTrue(run(admin, "/zonetool give Bob").contains("Gave a zone tool to Bob"));
        assertTrue(bob.getInventory().items.stream().anyMatch(s -> s.getItem() == ModItems.ZONE_TOOL_ITEM.get()));

        // Without a target name the tool goes to the admin. The clicks below depend on it being
        // the admin's main-hand item.
        run(admin, "/zonetool give");
        click(admin, 0, 0);
        click(admin, 10, 0);
        // Two corners are too few. The refusal reports the current count and keeps the selection,
        // so the third click below adds to the same two points.
        assertTrue(run(admin, "/zone create Arena pvp").contains("(you have 2)"));
        click(admin, 10, 10);
        assertTrue(run(admin, "/zone create Arena pvp").contains("created with 3 corners"));
        Zone arena = ZoneManager.getZone("arena");
        assertEquals(ZoneType.PVP, arena.getType());
        assertEquals("minecraft:overworld", arena.getLevelName());
        assertEquals(3, arena.getPoints().getPointCount());
        // A successful create empties the creator's selection.
        assertEquals(0, ZoneSelection.get(admin).getPointCount());

        click(admin, 0, 0);
        click(admin, -5, 0);
        click(admin, -5, -5);
        // A new three-corner selection is made before two creates that both fail: one on a name
        // that differs only in case, one on an unrecognised type. The selection still holding 3
        // points afterwards shows that failed creates leave it untouched.
        assertTrue(run(admin, "/zone create ARENA safe").contains("the name is taken"));
        assertTrue(run(admin, "/zone create Yard castle").contains("Unknown zone type"));
        assertEquals(3, ZoneSelection.get(admin).getPointCount());
        assertTrue(run(admin, "/zone list").contains("Arena (PVP, minecraft:overworld, 3 corners)"));
        assertTrue(run(admin, "/zone remove arena").contains("removed"));
        assertNull(ZoneManager.getZone("Arena"));
        assertTrue(run(admin, "/zone remove arena").contains("No zone named"));
    }

    /**
     * Places the click at (x, 64, z) by calling useOn on whatever the player holds, which skips
     * the normal interaction checks.
     */
    private static void click(ServerPlayer player, int x, int z) {
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockPos(x, 64, z)));
    }
}

/*
 * An operator makes a square pvp zone from 100 to 120 at y 64 and a three-point safe zone at y 80.
 * Eve's client draws no alert until she stands inside the square, then draws the pvp entry
 * texture. The render key turns zone walls on, and a frame then draws one quad mesh per zone edge,
 * each 25 blocks tall, relative to the camera. After two blocks are clicked as a selection, a
 * second key press leaves only two line meshes.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;

/** J31: the render-zone key, the zone-entry alert, and the zone and selection renderers. */
class ZoneRenderTest {
    @Test
    void keyTogglesZoneWallsAlertShowsOnEntryAndSelectionIsDrawn() {
        TestHost.boot();
        ServerPlayer op = TestHost.join("Op", 4);
        // The four corners of the square zone, clicked in order around it at y 64.
        for (int[] c : new int[][] {{100, 100}, {120, 100}, {120, 120}, {100, 120}}) click(op, new BlockPos(c[0], 64, c[1]));
        assertTrue(TestHost.run(op, "/zone create arena pvp").contains("created"));
        // The three points of the safe zone, clicked at y 80.
        for (int[] c : new int[][] {{130, 100}, {140, 100}, {135, 110}}) click(op, new BlockPos(c[0], 80, c[1]));
        assertTrue(TestHost.run(op, "/zone create hill safe").contains("created"));
        ServerPlayer eve = TestHost.join("Eve", 0);
        Minecraft client = Minecraft.clientOf(eve);
        client.tick();
        // Before Eve moves, no alert texture is drawn.
        assertTrue(client.render().textures.isEmpty());
        eve.setPos(110.5, 64, 110.5);
        client.tick();
        assertEquals(List.of(ResourceLocation.parse("faction_heist:textures/gui/zone/entry_pvp.png")), client.render().textures);

        ModKeyMappings.RENDER_ZONE_KEY.get().click();
        client.tick();
        assertEquals("Toggle Zone Render: true", client.player.messages.getLast().getString());
        // Seven quads are one wall per edge: 4 for the square plus 3 for the triangle.
        assertEquals(7, drawn(client).stream().filter(VertexFormat.Mode.QUADS::equals).count());
        // Positions 0 and 3 of every wall differ by 25 in y; for the square that is 64 to 89.
        for (MeshData m : BufferUploader.DRAWN) assertEquals(25, m.positions().get(3).y - m.positions().get(0).y, 1e-3);
        // Positions are relative to the camera, which sits near x 110.5. A wall on the square's
        // corner at x 100.5 has a negative first x, while the triangle at x 130 and beyond has a
        // positive one.
        MeshData wall = BufferUploader.DRAWN.stream().filter(m -> m.positions().get(0).x < 0).findFirst().orElseThrow();
        Vec3 eye = client.player.getEyePosition();
        Vector3f camera = new Vector3f((float) eye.x, (float) eye.y, (float) eye.z);
        // Corner block 100, 100 is drawn at its centre, 100.5, with its top at 64 + 25 = 89.
        assertTrue(new Vector3f(100.5f, 64, 100.5f).sub(camera).equals(wall.positions().get(0), 1e-4f));
        assertTrue(new Vector3f(100.5f, 89, 100.5f).sub(camera).equals(wall.positions().get(3), 1e-4f));

        // Two clicks at y 70 and 66 set a selection, and the key press turns the walls off. Only
        // the selection's two line meshes remain; their top at 95 is the higher click, 70, plus
        // 25.
        click(client.player, new BlockPos(105, 70, 105));
        click(client.player, new BlockPos(106, 66, 105));
        ModKeyMappings.RENDER_ZONE_KEY.get().click();
        client.tick();
        assertEquals(List.of(VertexFormat.Mode.DEBUG_LINES, VertexFormat.Mode.DEBUG_LINES), drawn(client));
        assertTrue(new Vector3f(106.5f, 95, 105.5f).sub(camera).equals(BufferUploader.DRAWN.getLast().positions().get(1), 1e-4f));
    }

    /**
     * The tool's useOn is called directly, so the player need not hold the item.
     */
    private static void click(Player player, BlockPos pos) {
        ModItems.ZONE_TOOL_ITEM.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, pos));
    }

    /**
     * DRAWN is cleared first so that only the meshes from this one frame are returned.
     */
    private static List<VertexFormat.Mode> drawn(Minecraft client) {
        BufferUploader.DRAWN.clear();
        client.render();
        return BufferUploader.DRAWN.stream().map(MeshData::mode).toList();
    }
}

/*
 * Draws translucent walls around every known zone within 100 blocks of the camera, after
 * translucent blocks are rendered, while the render toggle is on. Each zone's outline is its
 * ordered point list closed into a loop. Every edge becomes a vertical quad from the zone's lowest
 * point to 25 blocks above its highest. Zones with fewer than three points get one vertical line
 * per point instead. Depth testing and face culling are off while drawing and switched back on
 * afterwards.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

import th.co.torbenix.mcmod.faction_heist.Reference;
import th.co.torbenix.mcmod.faction_heist.util.Utils;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;

@EventBusSubscriber(modid = Reference.MODID, value = Dist.CLIENT)
public class ZoneRenderer {
    /**
     * Flipped by ModKeyMappings on each key press. Off by default, so nothing is drawn until the
     * player toggles it.
     */
    public static boolean TOGGLE_RENDER = false;
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // This handler is called for every render stage. Drawing at only one stage keeps the walls
        // from being drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!TOGGLE_RENDER) return;

        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Shifts the pose so the block coordinates below can be given in world space. The matching
        // popPose at the end undoes this.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // With the depth test off, walls show through terrain. With culling off, both faces of
        // each quad are visible from either side of the wall.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();

        Tesselator tesselator = Tesselator.getInstance();

        float a = 0.5f;
        float height = 25.0f;
        for (Zone zone : ZoneManager.getZones()) {
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            // Zones without a center are skipped, as are zones whose center is more than 100
            // blocks from the camera position.
            if (zone.getCenter() == null || cameraPos.distanceTo(new Vec3(zone.getCenter().getX(), zone.getCenter().getY(), zone.getCenter().getZ())) > 100) continue;

            // The colour comes only from the center: each channel is Utils.sigmoid of 1100 times
            // one center coordinate. A center at x = 2 gives red sigmoid(2200), so zones with the
            // same center share a colour.
            float r = Utils.sigmoid(zone.getCenter().getX() * 100.0f + zone.getCenter().getX() * 1000.0f);
            float g = Utils.sigmoid(zone.getCenter().getY() * 100.0f + zone.getCenter().getY() * 1000.0f);
            float b = Utils.sigmoid(zone.getCenter().getZ() * 100.0f + zone.getCenter().getZ() * 1000.0f);

            ZonePoints points = zone.getPoints();

            // The Y span covers every point, so all walls of one zone share the same bottom and
            // top, even on sloped ground.
            for (BlockPos pos : points.getPoints()) {
                minY = Math.min(minY, pos.getY());
                maxY = Math.max(maxY, pos.getY());
            }

            // Below three points there is no area to enclose. Each point becomes a vertical line
            // from minY to maxY + 25, drawn through block centers with the +0.5 offsets.
            if (points.getPointCount() < 3) {
                for (BlockPos pos : points.getPoints()) {
                    BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

                    Matrix4f matrix4f = poseStack.last().pose();
                    float x = pos.getX() + 0.5f;
                    float z = pos.getZ() + 0.5f;
                    buffer.addVertex(matrix4f, x, minY, z).setColor(r, g, b, a);
                    buffer.addVertex(matrix4f, x, maxY + height, z).setColor(r, g, b, a);

                    BufferUploader.drawWithShader(buffer.buildOrThrow());
                }
                continue;
            }

            // Runs from 1 to the point count so the last pass joins the final point back to point
            // 0. With 4 points the edges are 0-1, 1-2, 2-3 and 3-0.
            for (int i = 1; i <= points.getPointCount(); i++) {
                BlockPos prev = points.get(i - 1);
                BlockPos current;
                if (i == points.getPointCount()) {
                    current = points.get(0);
                } else {
                    current = points.get(i);
                }


                // Each edge is built and uploaded as its own one-quad buffer.
                BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

                Matrix4f matrix4f = poseStack.last().pose();

                final float x1 = prev.getX() + 0.5f, z1 = prev.getZ() + 0.5f;
                final float x2 = current.getX() + 0.5f, z2 = current.getZ() + 0.5f;

                // The vertices go bottom-left, bottom-right, top-right, top-left, so the four
                // corners form a single quad rather than a crossed shape.
                buffer.addVertex(matrix4f, x1, minY, z1).setColor(r, g, b, a);
                buffer.addVertex(matrix4f, x2, minY, z2).setColor(r, g, b, a);

                buffer.addVertex(matrix4f, x2, maxY + height, z2).setColor(r, g, b, a);
                buffer.addVertex(matrix4f, x1, maxY + height, z1).setColor(r, g, b, a);

                BufferUploader.drawWithShader(buffer.buildOrThrow());
            }
        }

        // Restores the state switched off above, so later render stages draw with depth testing
        // and culling as usual.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();

        poseStack.popPose();
    }
}

/*
 * Draws the zone outline the local player is currently selecting, using the same wall drawing as
 * ZoneRenderer but with one fixed colour and no distance limit. The selected points come from
 * ZoneSelection for the client's player. They are drawn as closing vertical quads, or as vertical
 * lines when fewer than three exist. Depth testing and culling are switched off for the drawing
 * and switched back on afterwards.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

import th.co.torbenix.mcmod.faction_heist.Reference;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneSelection;

@EventBusSubscriber(modid = Reference.MODID, value = Dist.CLIENT)
public class ZoneSelectionRenderer {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Nothing is drawn when the player has no selected points. In that case the pose stack and
        // render state are never touched.
        List<BlockPos> points = ZoneSelection.getPoints(Minecraft.getInstance().player);
        if (points.isEmpty()) return;

        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();

        Tesselator tesselator = Tesselator.getInstance();

        // Fixed half-transparent yellowish colour, unlike ZoneRenderer's per-zone colour.
        float r = 1.0f;
        float g = 1.0f;
        float b = 0.2f;
        float a = 0.5f;
        float height = 25.0f;
        // The Y range starts inverted and is narrowed by every point. The wall then spans from the
        // lowest selected point to 25 blocks above the highest.
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (BlockPos pos : points) {
            minY = Math.min(minY, pos.getY());
            maxY = Math.max(maxY, pos.getY());
        }

        // With one or two points there is no enclosed area, so each point gets a vertical line
        // centred on its block.
        if (points.size() < 3) {
            for (BlockPos pos : points) {
                BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

                Matrix4f matrix4f = poseStack.last().pose();
                float x = pos.getX() + 0.5f;
                float z = pos.getZ() + 0.5f;
                buffer.addVertex(matrix4f, x, minY, z).setColor(r, g, b, a);
                buffer.addVertex(matrix4f, x, maxY + height, z).setColor(r, g, b, a);

                BufferUploader.drawWithShader(buffer.buildOrThrow());
            }
        } else {
            // The loop reaches points.size() so the final pass wraps to the first point and closes
            // the outline. With 3 points the edges are 0-1, 1-2 and 2-0.
            for (int i = 1; i <= points.size(); i++) {
                BlockPos prev = points.get(i - 1);
                BlockPos current;
                if (i == points.size()) {
                    current = points.getFirst();
                } else {
                    current = points.get(i);
                }


                BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

                Matrix4f matrix4f = poseStack.last().pose();

                final float x1 = prev.getX() + 0.5f, z1 = prev.getZ() + 0.5f;
                final float x2 = current.getX() + 0.5f, z2 = current.getZ() + 0.5f;

                // The vertices go bottom-left, bottom-right, top-right, top-left, so the four
                // corners form one quad per edge.
                buffer.addVertex(matrix4f, x1, minY, z1).setColor(r, g, b, a);
                buffer.addVertex(matrix4f, x2, minY, z2).setColor(r, g, b, a);

                buffer.addVertex(matrix4f, x2, maxY + height, z2).setColor(r, g, b, a);
                buffer.addVertex(matrix4f, x1, maxY + height, z1).setColor(r, g, b, a);

                BufferUploader.drawWithShader(buffer.buildOrThrow());
            }
        }

        // Turns depth testing and culling back on, matching the calls made before drawing.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();

        poseStack.popPose();
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: draws nothing, records what it is asked to
// draw: text as plain strings and blitted textures, each of which must exist as a resource.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final int width, height;
    public final List<String> texts = new ArrayList<>();
    public final List<ResourceLocation> textures = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /** A plain colour rectangle: nothing to record. */
    public void fill(int x1, int y1, int x2, int y2, int color) { }

    public void drawString(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) { texts.add(text.getString()); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }

    /** Throws IllegalStateException when the texture is not a resource at assets/<namespace>/<path>. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Minecraft draws a missing texture as a placeholder instead of throwing, as this stub
        // does.
        if (texture == null || GuiGraphics.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null) {
            throw new IllegalStateException("missing texture " + texture);
        }
        textures.add(texture);
    }
}

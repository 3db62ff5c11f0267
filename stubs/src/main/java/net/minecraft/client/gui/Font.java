// Stand-in for Minecraft's net.minecraft.client.gui.Font: the text renderer handed to draw calls; the stand-in
// GuiGraphics records text rather than laying out glyphs, so it needs nothing from it.
package net.minecraft.client.gui;

public class Font {
}

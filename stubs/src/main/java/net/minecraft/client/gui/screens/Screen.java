// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a titled GUI sized by its client, with
// buttons and drawables; it keeps the GuiGraphics of its last frame so what it drew can be read back.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    private static final int KEY_ESCAPE = 256;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private GuiGraphics lastFrame;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Sizes the screen for its client and builds its widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        buttons.clear();
        init();
    }

    protected void init() { }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        lastFrame = graphics;
        for (Renderable r : renderables) r.render(graphics, mouseX, mouseY, partialTick);
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        buttons.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    /** Escape closes the screen unless it says otherwise. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled here; Minecraft's Screen also moves focus with Tab and the arrow
        // keys.
        if (keyCode != KEY_ESCAPE || !shouldCloseOnEsc()) return false;
        onClose();
        return true;
    }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    /** Harness hook: the screen's buttons, in the order they were added. */
    public List<Button> buttons() { return List.copyOf(buttons); }

    /** Harness hook: the text drawn in the last frame (none before the first). */
    public List<String> renderedTexts() { return lastFrame == null ? List.of() : List.copyOf(lastFrame.texts); }

    /** Harness hook: the title, then the text of the last frame. */
    public String describe() {
        List<String> texts = renderedTexts();
        return title.getString() + (texts.isEmpty() ? "" : ": " + String.join(" | ", texts));
    }
}

/*
 * Offers a two-button faction choice: each button sends FactionPickPayload with a fixed lowercase
 * name and then closes the screen. init stacks the buttons from the current screen size, and
 * render paints the overlay, title and subtitle above them before the superclass draws the
 * buttons. Escape is disabled, so the two picks are the only way this screen closes itself.
 */
package th.co.torbenix.mcmod.faction_heist.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import th.co.torbenix.mcmod.faction_heist.networing.FactionPickPayload;

/**
 * Faction selection dialog. The player picks TRAINER or ROCKET; the selection
 * is sent server-side via {@link FactionPickPayload}.
 *
 * <p>Two buttons, no decorative art. The screen cannot be dismissed with
 * Escape ({@link #shouldCloseOnEsc()} returns {@code false}).
 */
@OnlyIn(Dist.CLIENT)
public class FactionSelectScreen extends Screen {

    /**
     * Together these size a 96-pixel block of two 40-pixel buttons with a 16-pixel gap.
     */
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 40;
    private static final int BUTTON_GAP = 16;
    private static final int OVERLAY_COLOR = 0xC0000000;

    public FactionSelectScreen() {
        super(Component.literal("Select Your Faction"));
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // firstY centers the block and then moves it 40 pixels down, clear of the title at centerY
        // - 80 and the subtitle at centerY - 60; with height 240 the buttons start at 112 and 168
        // and end at 208.
        int totalHeight = BUTTON_HEIGHT * 2 + BUTTON_GAP;
        int firstY = centerY - totalHeight / 2 + 40;

        // "trainer" and "rocket" are the exact strings the server receives, so renaming them
        // changes the payload.
        Button trainerBtn = Button.builder(
                Component.literal("TRAINER (Defender)").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                b -> pick("trainer")
        ).bounds(centerX - BUTTON_WIDTH / 2, firstY, BUTTON_WIDTH, BUTTON_HEIGHT).build();

        Button rocketBtn = Button.builder(
                Component.literal("TEAM ROCKET (Thief)").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                b -> pick("rocket")
        ).bounds(centerX - BUTTON_WIDTH / 2, firstY + BUTTON_HEIGHT + BUTTON_GAP, BUTTON_WIDTH, BUTTON_HEIGHT).build();

        addRenderableWidget(trainerBtn);
        addRenderableWidget(rocketBtn);
    }

    /**
     * Sends the pick first, then closes, so the screen is removed only after the choice is queued.
     */
    private void pick(String factionName) {
        PacketDistributor.sendToServer(new FactionPickPayload(factionName));
        this.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        graphics.fill(0, 0, this.width, this.height, OVERLAY_COLOR);
        RenderSystem.disableBlend();

        Component title = Component.literal("Choose Your Faction")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        graphics.drawCenteredString(this.font, title, this.width / 2, this.height / 2 - 80, 0xFFFFFF);

        // The lock it mentions is enforced nowhere in this class.
        Component subtitle = Component.literal("This choice locks your faction unless an admin allows changes.")
                .withStyle(ChatFormatting.YELLOW);
        graphics.drawCenteredString(this.font, subtitle, this.width / 2, this.height / 2 - 60, 0xFFFFFF);

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false blocks closing with Escape.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    /**
     * Returning false keeps a single-player world running while the dialog is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

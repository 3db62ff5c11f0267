/*
 * Shows one ransom demand and lets the owner accept or reject it. init places Accept and Reject
 * side by side below the center, and either click sends RansomResponsePayload with the case's
 * logId and the choice, then closes. render paints the overlay, title, demand line and a fixed
 * hint line before the superclass draws the buttons. The expiry and reputation reward in the hint
 * are plain text; nothing here times or applies them.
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

import th.co.torbenix.mcmod.faction_heist.networing.RansomResponsePayload;

/**
 * Ransom offer UI. Shows the Rocket's demand for a stolen Pokémon and sends
 * the owner's Accept or Reject answer to the server.
 */
@OnlyIn(Dist.CLIENT)
public class RansomScreen extends Screen {

    private static final int OVERLAY = 0xC0000000;

    /**
     * logId is the only stored value sent back; the name fields and amount are used only for
     * display.
     */
    private final long logId;
    private final String pokemonName;
    private final String rocketName;
    private final long amount;

    public RansomScreen(long logId, String pokemonName, String rocketName, long amount) {
        super(Component.literal("Ransom Offer"));
        this.logId = logId;
        this.pokemonName = pokemonName;
        this.rocketName = rocketName;
        this.amount = amount;
    }

    @Override
    protected void init() {
        // Both 200-pixel buttons sit 20 pixels either side of cx; with width 480, Accept spans 20
        // to 220 and Reject 260 to 460, so the pair needs at least 440 pixels.
        int cx = width / 2;
        int cy = height / 2;
        Button accept = Button.builder(
                        Component.literal("ACCEPT (pay " + amount + ")").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        b -> respond(true))
                .bounds(cx - 220, cy + 20, 200, 40).build();
        Button reject = Button.builder(
                        Component.literal("REJECT").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        b -> respond(false))
                .bounds(cx + 20, cy + 20, 200, 40).build();
        addRenderableWidget(accept);
        addRenderableWidget(reject);
    }

    /**
     * Sends the answer and then closes, so a single click both replies and dismisses the offer.
     */
    private void respond(boolean accept) {
        PacketDistributor.sendToServer(new RansomResponsePayload(logId, accept));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        graphics.fill(0, 0, width, height, OVERLAY);
        RenderSystem.disableBlend();

        graphics.drawCenteredString(font,
                Component.literal("Ransom Offer").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                width / 2, height / 2 - 80, 0xFFFFFF);
        graphics.drawCenteredString(font,
                Component.literal(rocketName + " demands " + amount + " PokeDollars for your " + pokemonName + "."),
                width / 2, height / 2 - 50, 0xFFFFFF);
        // The +30 and 5 minutes are fixed text, not read from any field.
        graphics.drawCenteredString(font,
                Component.literal("Reject for +30 Reputation; offer expires in 5 minutes.")
                        .withStyle(ChatFormatting.YELLOW),
                width / 2, height / 2 - 30, 0xFFFFFF);

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps a single-player world running while the offer is shown.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Builds a purchase menu from the balance and entry list given at construction. init creates, for
 * each entry, a BUY button and a render-only label on the same row, then a Close button; render
 * paints only the overlay, title and balance and leaves widgets and labels to the superclass. A
 * click sends PurchaseMarketItemPayload carrying the entry's own index to the server. The screen
 * never updates its stored balance or stock itself, so its labels and button states stay as they
 * were when it opened.
 */
package th.co.torbenix.mcmod.faction_heist.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import th.co.torbenix.mcmod.faction_heist.networing.OpenBlackMarketPayload;
import th.co.torbenix.mcmod.faction_heist.networing.PurchaseMarketItemPayload;

/**
 * Dark Coin black market. Shows the balance, each item's tier and price,
 * a BUY button per entry (disabled when sold out for today or unaffordable),
 * and a Close button.
 */
@OnlyIn(Dist.CLIENT)
public class BlackMarketScreen extends Screen {

    private static final int OVERLAY_COLOR = 0xC0000000;
    /**
     * 26-pixel rows leave a 6-pixel gap under each 20-pixel button.
     */
    private static final int ROW_HEIGHT = 26;
    /**
     * Left x of every label; the button column is placed relative to it.
     */
    private static final int LIST_X_PAD = 40;

    private final long balance;
    private final List<OpenBlackMarketPayload.Entry> entries;

    public BlackMarketScreen(long balance, List<OpenBlackMarketPayload.Entry> entries) {
        super(Component.literal("Black Market"));
        this.balance = balance;
        this.entries = entries;
    }

    @Override
    protected void init() {
        int top = 60;
        // Subtracts 80 pixels of margin and 120 for the button column; with width 400 the label
        // area is 200, btnX is 250, and the 100-pixel button spans 250 to 350.
        int labelAreaWidth = this.width - 80 - 120;
        int btnX = LIST_X_PAD + labelAreaWidth + 10;

        for (int i = 0; i < entries.size(); i++) {
            OpenBlackMarketPayload.Entry e = entries.get(i);
            // Tiers 1 to 3 get their own colors, and 0 or any other value falls back to gray.
            ChatFormatting tierColor = switch (e.tierOrdinal()) {
                case 1 -> ChatFormatting.AQUA;
                case 2 -> ChatFormatting.LIGHT_PURPLE;
                case 3 -> ChatFormatting.GOLD;
                default -> ChatFormatting.GRAY;
            };
            // Row i sits at 60 + 26 * i, e.g. the fourth entry at y 138.
            int y = top + i * ROW_HEIGHT;
            // The label is built once here and captured by the renderable below, so its price and
            // stock text are fixed at open time.
            Component label = Component.literal(e.name() + "  ")
                    .withStyle(tierColor)
                    .copy().append(Component.literal("[" + e.price() + " DC, " + e.remainingToday() + " left]")
                            .withStyle(ChatFormatting.YELLOW));
            // One button per entry, with the index baked into the click handler.
            Button buy = Button.builder(Component.literal("BUY"), b -> purchase(e.index()))
                    .bounds(btnX, y, 100, 20)
                    .build();
            // Active only while stock remains and the balance covers the price; a balance exactly
            // equal to the price still enables it.
            buy.active = e.remainingToday() > 0 && balance >= e.price();
            // Labels are added as render-only entries, so they are drawn but never take clicks.
            addRenderableWidget(buy);
            // Label drawn to the left of the row's button.
            addRenderableOnly((g, mx, my, pt) ->
                    g.drawString(font, label, LIST_X_PAD, y + 6, 0xFFFFFF));
        }

        Button close = Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20)
                .build();
        addRenderableWidget(close);
    }

    /**
     * Sends the entry's index field, not its position in the list.
     */
    private void purchase(int index) {
        PacketDistributor.sendToServer(new PurchaseMarketItemPayload(index));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        graphics.fill(0, 0, width, height, OVERLAY_COLOR);
        RenderSystem.disableBlend();

        graphics.drawCenteredString(font,
                Component.literal("Black Market").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                width / 2, 20, 0xFFFFFF);
        graphics.drawCenteredString(font,
                Component.literal("Dark Coins: " + balance).withStyle(ChatFormatting.YELLOW),
                width / 2, 38, 0xFFFFFF);

        // Draws the buttons and labels registered in init over the background text.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Shows a read-only table of the case list handed to the constructor, drawn over a translucent
 * dark overlay, with one Close button. init positions that button from the current screen size.
 * render paints the overlay and title, then either a placeholder for an empty list or a header
 * plus one status-colored row per case, and lets the superclass draw the button last. Rows stop
 * once they would come within 40 pixels of the bottom edge, so a long list is cut off rather than
 * scrolled.
 */
package th.co.torbenix.mcmod.faction_heist.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import th.co.torbenix.mcmod.faction_heist.networing.OpenAssociationPayload;

/**
 * Trainer Association case board. Renders a read-only table of stolen cases,
 * colored by status.
 */
@OnlyIn(Dist.CLIENT)
public class AssociationCaseScreen extends Screen {

    /**
     * ARGB fill color whose high byte is the alpha, so the black overlay is partly see-through
     * once blending is on.
     */
    private static final int OVERLAY = 0xC0000000;
    /**
     * Vertical step between rows; case i is drawn at top + (i + 1) * ROW_HEIGHT so the header
     * keeps the first slot, e.g. the first case at 50 + 22 = 72.
     */
    private static final int ROW_HEIGHT = 22;

    /**
     * The constructor stores the caller's list reference, and render reads it again every frame.
     */
    private final List<OpenAssociationPayload.Case> cases;
    /**
     * Formats with the client JVM's default time zone.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");

    public AssociationCaseScreen(List<OpenAssociationPayload.Case> cases) {
        super(Component.literal("Trainer Association"));
        this.cases = cases;
    }

    @Override
    protected void init() {
        // Centered, 100 pixels wide and 30 pixels above the bottom; init runs again on resize, so
        // the button follows the new size.
        Button close = Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20)
                .build();
        addRenderableWidget(close);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Blending is on only for the fill so the overlay's alpha takes effect, and is switched
        // off again before any text is drawn.
        RenderSystem.enableBlend();
        graphics.fill(0, 0, width, height, OVERLAY);
        RenderSystem.disableBlend();

        graphics.drawCenteredString(font,
                Component.literal("Trainer Association \u2014 Stolen Case Board")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                width / 2, 16, 0xFFFFFF);

        if (cases.isEmpty()) {
            graphics.drawCenteredString(font,
                    Component.literal("(no active cases)").withStyle(ChatFormatting.GRAY),
                    width / 2, height / 2, 0xFFFFFF);
        } else {
            // The header uses the same column widths as each row's format string (6, 14, 14, 14,
            // 12), so titles line up with the data.
            int top = 50;
            int left = 30;
            // Header
            graphics.drawString(font, Component.literal(
                            String.format("%-6s %-14s %-14s %-14s %-12s %s",
                                    "ID", "Pokemon", "Owner", "Rocket", "Time", "Status"))
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD),
                    left, top, 0xFFFFFF);
            // Stops at the end of the list or when the row's y is no longer above height - 40;
            // with height 240 the limit is 200, so rows at y 72 to 182 fit and a seventh at 204 is
            // skipped.
            for (int i = 0; i < cases.size() && top + (i + 1) * ROW_HEIGHT < height - 40; i++) {
                OpenAssociationPayload.Case c = cases.get(i);
                // Any status outside these five strings is shown in gray.
                ChatFormatting color = switch (c.status()) {
                    case "STOLEN" -> ChatFormatting.RED;
                    case "ESCAPE_SUCCESS" -> ChatFormatting.DARK_RED;
                    case "ESCAPE_FAIL" -> ChatFormatting.GREEN;
                    case "RECOVERED" -> ChatFormatting.AQUA;
                    case "RANSOMED" -> ChatFormatting.GOLD;
                    default -> ChatFormatting.GRAY;
                };
                // Names are cut to 13 characters inside 14-wide columns, so at least one space
                // always separates them.
                Component line = Component.literal(String.format("%-6d %-14s %-14s %-14s %-12s %s",
                        c.logId(),
                        truncate(c.pokemonName(), 13),
                        truncate(c.ownerName(), 13),
                        truncate(c.rocketName(), 13),
                        fmt.format(new Date(c.timestamp())),
                        c.status())).withStyle(color);
                FormattedCharSequence row = line.getVisualOrderText();
                graphics.drawString(font, row, left, top + (i + 1) * ROW_HEIGHT, 0xFFFFFF);
            }
        }
        // Called after the table so the Close button is drawn on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returns "" for null, otherwise the first max characters, e.g. truncate("Charizard-Shiny",
     * 13) gives "Charizard-Shi".
     */
    private static String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * Returning false keeps a single-player world running while the board is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

// Stand-in for Minecraft's client, net.minecraft.client.Minecraft. Client and server share one JVM, as in
// single-player: each player has a client of their own (by UUID), and getInstance() is the current one, i.e.
// the client a payload is being delivered to, or the one the harness made current with setCurrent.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The GUI-scaled window: 1920x1080 at GUI scale 2. */
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;
    private static final Map<UUID, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft current;
    /** Launcher hook: told the player's name and the screen each time a client opens one (after its first frame). */
    public static BiConsumer<String, Screen> screenListener = (name, screen) -> { };

    /** This client's own copy of its player, in a client-side level; never the ServerPlayer. */
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() { return current; }

    public static void setCurrent(Minecraft client) { current = client; }

    /**
     * The client of this player, made on first use; a new login (another ServerPlayer object) starts it afresh
     * with a new player and no screen. Its player takes the server's position and dimension, as the
     * server's movement packets would give it.
     */
    public static Minecraft clientOf(ServerPlayer serverPlayer) {
        Minecraft mc = CLIENTS.computeIfAbsent(serverPlayer.getUUID(), id -> new Minecraft());
        if (mc.serverPlayer != serverPlayer) {
            mc.serverPlayer = serverPlayer;
            mc.player = new LocalPlayer(new ClientLevel(serverPlayer.level().dimension()), serverPlayer.getUUID(), serverPlayer.getName().getString());
            mc.screen = null;
        }
        mc.follow();
        return mc;
    }

    private void follow() {
        if (!player.level().dimension().equals(serverPlayer.level().dimension())) {
            player.level().removeEntity(player);
            new ClientLevel(serverPlayer.level().dimension()).addFreshEntity(player);
        }
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    /**
     * Unlike Minecraft's setScreen, this stub calls no removed() on the screen being replaced.
     */
    public void setScreen(Screen next) {
        screen = next;
        if (next == null) return;
        next.init(this, GUI_WIDTH, GUI_HEIGHT);
        asCurrent(() -> { next.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT), 0, 0, 0f); return null; });
        screenListener.accept(player.getName().getString(), next);
    }

    /** Harness hook: one client tick (the player follows the server, then ClientTickEvent.Post). */
    public void tick() {
        asCurrent(() -> {
            if (serverPlayer != null) follow();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            return null;
        });
    }

    /** Harness hook: one frame; posts each level stage, then the HUD event, then draws the open screen. */
    public GuiGraphics render() {
        return asCurrent(() -> {
            PoseStack poseStack = new PoseStack();
            Camera camera = new Camera(player.getEyePosition());
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera));
            }
            GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
            if (screen != null) screen.render(graphics, 0, 0, 0f);
            return graphics;
        });
    }

    private <T> T asCurrent(Supplier<T> body) {
        Minecraft previous = current;
        current = this;
        try {
            return body.get();
        } finally {
            current = previous;
        }
    }
}

/*
 * Shows a zone entry or exit banner on the client HUD. Each client tick compares the zone the
 * local player stands in with the zone seen on the previous tick. When they differ, it picks the
 * zone to show, whether this is an entry or a leave, and restarts a countdown. The GUI render
 * handler draws the matching texture while that countdown is above zero. The two handlers share
 * state only through the static fields.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import th.co.torbenix.mcmod.faction_heist.Reference;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;

@EventBusSubscriber(modid = Reference.MODID, value = Dist.CLIENT)
public class ZoneAlertListener {
    /**
     * Keys are "entry_" or "leave_" followed by the lowercase zone type name. The only types with
     * images are outlaw, safe and pvp.
     */
    private static final HashMap<String, ResourceLocation> ALERT_IMAGES = new HashMap<>();
    /**
     * Length of a banner in client ticks, counted down once per tick in onClientTick.
     */
    private static final long DISPLAY_TIME = 60;

    /**
     * The zone found on the previous tick, or null when outside every zone. A change in this value
     * is what starts a banner.
     */
    private static Zone ENTERED_ZONE = null;
    /**
     * The zone whose banner is showing. On leaving it keeps the zone just exited, so the leave
     * image matches the zone's type.
     */
    private static Zone DISPLAY_ZONE = null;

    private static boolean entry = false;
    private static long displayTick = 0;

    static {
        ALERT_IMAGES.put("entry_outlaw", ResourceLocation.tryParse("faction_heist:textures/gui/zone/entry_outlaw.png"));
        ALERT_IMAGES.put("leave_outlaw", ResourceLocation.tryParse("faction_heist:textures/gui/zone/leave_outlaw.png"));

        ALERT_IMAGES.put("entry_safe", ResourceLocation.tryParse("faction_heist:textures/gui/zone/entry_safe.png"));
        ALERT_IMAGES.put("leave_safe", ResourceLocation.tryParse("faction_heist:textures/gui/zone/leave_safe.png"));

        ALERT_IMAGES.put("entry_pvp", ResourceLocation.tryParse("faction_heist:textures/gui/zone/entry_pvp.png"));
        ALERT_IMAGES.put("leave_pvp", ResourceLocation.tryParse("faction_heist:textures/gui/zone/leave_pvp.png"));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;

        // Counts down before the zone check, so a new transition on this tick resets the counter
        // to the full 60.
        if (displayTick > 0) {
            displayTick--;
        }

        Zone zone = ZoneManager.inZone(player);
        // Compares references, so the same zone returned again causes no new banner. Moving
        // straight from zone A into zone B counts as entering B, and no leave banner is shown for
        // A.
        if (zone == ENTERED_ZONE) return;

        if (zone != null) {
            DISPLAY_ZONE = zone;
            entry = true;
        } else {
            DISPLAY_ZONE = ENTERED_ZONE;
            entry = false;
        }
        displayTick = DISPLAY_TIME;
        ENTERED_ZONE = zone;
    }

    @SubscribeEvent
    public static void renderAlert(RenderGuiEvent.Post event) {
        if (DISPLAY_ZONE == null || displayTick <= 0) return;

        GuiGraphics gui = event.getGuiGraphics();

        // A zone type of NONE shows nothing, even when a transition has just happened.
        String type = DISPLAY_ZONE.getType().name().toLowerCase();
        if (type.equalsIgnoreCase("none")) return;

        ResourceLocation entry_texture = ALERT_IMAGES.get("entry_" + type);
        ResourceLocation leave_texture = ALERT_IMAGES.get("leave_" + type);
        int u = 0, v = 0;
        // The whole 192x320 image is used as the source region.
        int uw = 192, vh = 320;
        int iw = 192, ih = 320;
        // scale 1/3
        int rw = iw / 3;
        // Integer division. The on-screen size is 64 by 106, because 320/3 drops the remainder.
        int rh = ih / 3;

        // pos x,y
        int x = gui.guiWidth() - rw;
        // Aligned to the right edge and centred vertically. For example, a GUI height of 240 gives
        // y = (240 - 106) / 2 = 67.
        int y = (gui.guiHeight() - rh) / 2;

        if (entry) {
            gui.blit(entry_texture, x, y, rw, rh, u, v, uw, vh, iw, ih);

        } else {
            gui.blit(leave_texture, x, y, rw, rh, u, v, uw, vh, iw, ih);
        }
    }
}

/*
 * Client key binding that switches ZoneRenderer's zone outlines on and off. Each client tick it
 * drains the key's pending presses, flips the shared flag once per press and reports the new state
 * in the local player's chat.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.jarjar.nio.util.Lazy;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import th.co.torbenix.mcmod.faction_heist.Reference;

@EventBusSubscriber(modid = Reference.MODID, value = Dist.CLIENT)
public class ModKeyMappings {
    /**
     * Lazy defers building the KeyMapping until its first get(). That happens when ModMain's
     * registerKeyMappings registers it. IN_GAME limits the binding to play, outside GUI screens.
     */
    public static Lazy<KeyMapping> RENDER_ZONE_KEY = Lazy.of(() ->
            new KeyMapping("key.faction_heist.toggle_render_zone",
                    KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM,
                    75, "key.categories.faction_heist")
    );


    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Loops rather than checking once, so two presses in the same tick toggle twice and end
        // where they started.
        while (RENDER_ZONE_KEY.get().consumeClick()) {
            ZoneRenderer.TOGGLE_RENDER = !ZoneRenderer.TOGGLE_RENDER;
            Minecraft.getInstance().player.sendSystemMessage(Component.literal("Toggle Zone Render: " + ZoneRenderer.TOGGLE_RENDER));
        }
    }
}

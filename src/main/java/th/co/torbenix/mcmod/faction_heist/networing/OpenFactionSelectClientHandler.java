package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import th.co.torbenix.mcmod.faction_heist.client.screen.FactionSelectScreen;

/**
 * Client-only handler that opens the in-game faction picker, unless it is
 * already showing.
 */
@OnlyIn(Dist.CLIENT)
public final class OpenFactionSelectClientHandler {

    private OpenFactionSelectClientHandler() {}

    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing if the picker is already open, so repeated packets do not reset its state.
        if (mc.screen instanceof FactionSelectScreen) return;
        mc.setScreen(new FactionSelectScreen());
    }
}

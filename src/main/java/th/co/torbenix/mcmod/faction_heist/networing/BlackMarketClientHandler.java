/*
 * Client-side bridge that opens the black market screen with the balance and entries carried by an
 * OpenBlackMarketPayload.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import th.co.torbenix.mcmod.faction_heist.client.screen.BlackMarketScreen;

@OnlyIn(Dist.CLIENT)
public final class BlackMarketClientHandler {
    private BlackMarketClientHandler() {}
    public static void open(OpenBlackMarketPayload payload) {
        Minecraft.getInstance().setScreen(new BlackMarketScreen(payload.balance(), payload.entries()));
    }
}

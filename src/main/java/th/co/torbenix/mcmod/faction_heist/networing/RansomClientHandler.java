/*
 * Opens the client ransom screen for a received OpenRansomPayload, passing its logId, pokemonName,
 * rocketName and amount; the class is present only in the client distribution.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import th.co.torbenix.mcmod.faction_heist.client.screen.RansomScreen;

@OnlyIn(Dist.CLIENT)
public final class RansomClientHandler {
    private RansomClientHandler() {}

    public static void open(OpenRansomPayload payload) {
        Minecraft.getInstance().setScreen(new RansomScreen(
                payload.logId(), payload.pokemonName(), payload.rocketName(), payload.amount()
        ));
    }
}

/*
 * Client-side bridge that opens the association case screen with the case list carried by an
 * OpenAssociationPayload.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import th.co.torbenix.mcmod.faction_heist.client.screen.AssociationCaseScreen;

@OnlyIn(Dist.CLIENT)
public final class AssociationClientHandler {
    private AssociationClientHandler() {}
    public static void open(OpenAssociationPayload payload) {
        Minecraft.getInstance().setScreen(new AssociationCaseScreen(payload.cases()));
    }
}

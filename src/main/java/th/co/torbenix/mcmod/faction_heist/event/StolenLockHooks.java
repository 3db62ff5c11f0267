/*
 * Cancels a Pixelmon trade before it happens when either Pokemon carries the faction_heist_stolen
 * flag in its persistent data, and tells both traders. A null Pokemon or a missing flag counts as
 * not stolen.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.PixelmonTradeEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "faction_heist")
public class StolenLockHooks {
    @SubscribeEvent
    public static void onTrade(PixelmonTradeEvent.Pre event) {
        // If either side is stolen, the whole trade is cancelled. Both players are told, whichever
        // Pokemon was flagged.
        if (isStolen(event.getPokemon1()) || isStolen(event.getPokemon2())) {
            event.setCanceled(true);
            notify(event.getPlayer1());
            notify(event.getPlayer2());
        }
    }

    private static boolean isStolen(Pokemon pokemon) {
        if (pokemon == null) return false;
        return pokemon.getPersistentData().getBoolean("faction_heist_stolen");
    }

    private static void notify(Player player) {
        if (player == null) return;
        player.sendSystemMessage(Component.literal("Cannot trade a stolen pokemon.")
                .withStyle(ChatFormatting.RED));
    }
}

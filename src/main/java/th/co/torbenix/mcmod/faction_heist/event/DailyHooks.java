/*
 * Each successful Pixelmon capture adds one to the capturing player's "daily_catch" daily
 * progress.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import th.co.torbenix.mcmod.faction_heist.manager.DailyMiniManager;

/**
 * Hooks Pixelmon capture success to DailyMini 'catch at least X pokemon'.
 */
@EventBusSubscriber(modid = "faction_heist")
public class DailyHooks {

    @SubscribeEvent
    public static void onCapture(CaptureEvent.SuccessfulCapture event) {
        // A capture with no player attached adds nothing, so only catches made by a player count
        // toward the daily target.
        if (event.getPlayer() == null) return;
        DailyMiniManager.increment(event.getPlayer(), "daily_catch", 1);
    }
}

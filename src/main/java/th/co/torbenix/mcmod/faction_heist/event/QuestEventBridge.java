/*
 * Turns server game events (Pixelmon captures and battle results, kills, block breaks and places,
 * and time online) into daily quest counter increments handed to DailyMiniManager. Each handler
 * maps its event to one or more counter ids and sends them through bump. bump drops any id that is
 * not in activeCounters, the set that rebuildIndex gathers from the loaded quest config. Until
 * rebuildIndex runs, activeCounters is empty and nothing is counted. Online time is kept per
 * player in onlineTicks; onPlayerTick advances it and onLogout clears it.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import th.co.torbenix.mcmod.faction_heist.data.DailyQuestConfigLoader;
import th.co.torbenix.mcmod.faction_heist.manager.DailyMiniManager;

@EventBusSubscriber(modid = "faction_heist")
public class QuestEventBridge {
    /**
     * Counter ids are compared with the counter field of quest config entries, so a quest advances
     * only when its counter equals one of these strings exactly.
     */
    public static final String CAPTURE_ANY = "capture_any";
    public static final String CAPTURE_SHINY = "capture_shiny";
    public static final String CAPTURE_LEGENDARY = "capture_legendary";
    public static final String CAPTURE_NORMAL = "capture_normal";
    public static final String BATTLE_WIN = "battle_win";
    public static final String BATTLE_LOSS = "battle_loss";
    public static final String KILL_PLAYER = "kill_player";
    public static final String KILL_MOB = "kill_mob";
    public static final String BLOCK_BREAK = "block_break";
    public static final String BLOCK_PLACE = "block_place";
    public static final String ONLINE_MINUTE = "online_minute";

    /**
     * rebuildIndex replaces the whole set rather than changing it in place, and the field is
     * volatile. Handlers therefore read either the old set or the new one, never a half-built one.
     */
    private static volatile Set<String> activeCounters = new HashSet<>();
    /**
     * Counts ticks per player; an entry is dropped on logout so a
     * reconnect starts from zero.
     */
    private static final Map<UUID, Integer> onlineTicks = new HashMap<>();

    /** Recompute the active counter set from loaded quest config. */
    public static void rebuildIndex() {
        // The new set is filled in full before it is assigned. Entries with a null counter are
        // skipped. If the config is not loaded the result is empty, which turns every counter off.
        Set<String> next = new HashSet<>();
        if (DailyQuestConfigLoader.isLoaded()) {
            for (DailyQuestConfigLoader.QuestEntry q : DailyQuestConfigLoader.all()) {
                if (q.counter != null) next.add(q.counter);
            }
        }
        activeCounters = next;
    }

    /**
     * Every handler goes through here, so a counter that no quest uses costs only one set lookup.
     */
    private static void bump(ServerPlayer player, String eventId) {
        if (!activeCounters.contains(eventId)) return;
        DailyMiniManager.increment(player, eventId, 1);
    }

    @SubscribeEvent
    public static void onCapture(CaptureEvent.SuccessfulCapture event) {
        ServerPlayer player = event.getPlayer();
        Pokemon p = event.getPokemon();
        if (player == null || p == null) return;

        // One capture can raise several counters. A shiny legendary counts for capture_any,
        // capture_shiny and capture_legendary. capture_normal needs the Pokemon to be none of
        // shiny, legendary, mythical or ultra beast.
        bump(player, CAPTURE_ANY);
        if (p.isShiny()) bump(player, CAPTURE_SHINY);
        if (p.isLegendary() || p.isMythical() || p.isUltraBeast()) bump(player, CAPTURE_LEGENDARY);
        if (!p.isShiny() && !p.isLegendary() && !p.isMythical() && !p.isUltraBeast()) {
            bump(player, CAPTURE_NORMAL);
        }
    }

    @SubscribeEvent
    public static void onBattleEnd(BattleEndEvent event) {
        BattleController controller = event.getBattleController();
        if (controller == null || controller.participants == null) return;
        for (BattleParticipant bp : controller.participants) {
            // Participants that are not players, or that have no player attached, are skipped.
            if (!(bp instanceof PlayerParticipant pp) || pp.player == null) continue;
            // The result is looked up per player. A missing result, or any result other than
            // VICTORY or DEFEAT, raises nothing.
            BattleResults result = event.getResult(pp.player).orElse(null);
            if (result == BattleResults.VICTORY) {
                bump(pp.player, BATTLE_WIN);
            } else if (result == BattleResults.DEFEAT) {
                bump(pp.player, BATTLE_LOSS);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only deaths whose source entity is a server player count. Any other cause of death
        // returns here.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        LivingEntity victim = event.getEntity();
        // Any victim that is not a Player counts toward kill_mob.
        if (victim instanceof Player) {
            bump(killer, KILL_PLAYER);
        } else {
            bump(killer, KILL_MOB);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        bump(player, BLOCK_BREAK);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        bump(player, BLOCK_PLACE);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // This check comes before onlineTicks is touched, so no per-player state builds up while
        // no quest uses online minutes.
        if (!activeCounters.contains(ONLINE_MINUTE)) return;
        int ticker = onlineTicks.getOrDefault(player.getUUID(), 0) + 1;
        // 20 * 60 = 1200 ticks, one minute at 20 ticks per second. The counter then resets, so
        // each further 1200 ticks raises the count once more.
        if (ticker >= 20 * 60) {
            bump(player, ONLINE_MINUTE);
            ticker = 0;
        }
        onlineTicks.put(player.getUUID(), ticker);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        onlineTicks.remove(event.getEntity().getUUID());
    }
}

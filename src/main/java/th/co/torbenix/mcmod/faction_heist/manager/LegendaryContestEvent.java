/*
 * Runs a timed capture contest. start arms a deadline in overworld game ticks and resets the
 * per-player tally. While the contest is active, onCapture counts each successful capture of a
 * legendary, mythical or ultra beast pokemon, and tick, called by the caller, invokes stop once
 * the deadline passes. stop picks the highest count, pays that player PokeDollars through their
 * party storage and announces the result to everyone online. All state is static, so only one
 * contest can run at a time.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import th.co.torbenix.mcmod.faction_heist.Config;

/**
 * One-shot server event: for {@code LEGENDARY_CONTEST_DURATION_SECONDS},
 * whoever captures the most "legendary/mythical/ultra beast" pokemon wins
 * {@code LEGENDARY_CONTEST_REWARD_POKEDOLLARS}.
 *
 * <p>Stopped by {@link #tick} once the timer elapses.</p>
 */
@EventBusSubscriber(modid = "faction_heist")
public class LegendaryContestEvent {

    private static boolean active = false;
    private static long endTick = 0;
    /**
     * Capture counts keyed by player UUID; entries exist only for players with at least one
     * qualifying catch.
     */
    private static final Map<UUID, Integer> CATCHES = new HashMap<>();

    public static boolean isActive() { return active; }

    public static boolean start(MinecraftServer server) {
        if (active || server == null) return false;
        active = true;
        long duration = Config.LEGENDARY_CONTEST_DURATION_SECONDS.get();
        // Seconds become ticks at 20 per second: 600 seconds from game time 1000 gives endTick
        // 13000. The announced minutes use integer division, so 90 seconds shows as 1 min.
        endTick = server.overworld().getGameTime() + duration * 20L;
        CATCHES.clear();
        broadcast(server, Component.literal("=== Legendary Contest: catch any legendary, mythical, or ultra beast! (" + duration / 60 + " min) ===").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        return true;
    }

    public static void stop(MinecraftServer server) {
        if (!active || server == null) return;
        active = false;

        UUID winner = null;
        int best = 0;
        for (Map.Entry<UUID, Integer> e : CATCHES.entrySet()) {
            // Strictly greater keeps the first player reached on a tie, and because best starts at
            // 0, only players with a catch can win; with a HashMap, which tied player comes first
            // depends on iteration order.
            if (e.getValue() > best) {
                best = e.getValue();
                winner = e.getKey();
            }
        }
        if (winner != null) {
            ServerPlayer w = server.getPlayerList().getPlayer(winner);
            // A winner who is offline at this moment gets no reward, and no announcement is sent.
            if (w != null) {
                long pkd = Config.LEGENDARY_CONTEST_REWARD_POKEDOLLARS.get();
                PlayerPartyStorage party = StorageProxy.getPartyNow(w);
                if (party != null) party.add(BigDecimal.valueOf(pkd));
                broadcast(server, Component.literal("Legendary Contest winner: " + w.getName().getString() + " (" + best + " caught) \u2014 +" + pkd + " PokeDollars.").withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        } else {
            broadcast(server, Component.literal("Legendary Contest ended with no captures.").withStyle(ChatFormatting.YELLOW));
        }
        CATCHES.clear();
    }

    public static void tick(MinecraftServer server) {
        if (!active || server == null) return;
        // Using >= rather than equality means the contest still ends if the exact tick was never
        // observed.
        if (server.overworld().getGameTime() >= endTick) {
            stop(server);
        }
    }

    @SubscribeEvent
    public static void onCapture(CaptureEvent.SuccessfulCapture event) {
        if (!active) return;
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();
        if (player == null || pokemon == null) return;
        if (!pokemon.isLegendary() && !pokemon.isMythical() && !pokemon.isUltraBeast()) return;

        UUID id = player.getUUID();
        CATCHES.merge(id, 1, Integer::sum);
        player.sendSystemMessage(Component.literal("Legendary Contest catch! (" + CATCHES.get(id) + " total)")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    private static void broadcast(MinecraftServer server, Component msg) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(msg);
        }
    }
}

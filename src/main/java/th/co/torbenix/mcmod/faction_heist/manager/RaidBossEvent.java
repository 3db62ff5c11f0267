/*
 * Runs one timed raid event at a time. start stores the target species in lower case, sets an end
 * tick in overworld game time and clears the kill table. onBattleEnd then adds one kill for each
 * winning player in a battle whose wild opponent's first Pokémon has that species. tick calls stop
 * once the end tick is reached, and stop pays the player with the most kills and broadcasts the
 * result. All state lives in static fields that these methods share, and every one of them returns
 * early while active is false.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;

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
 * Raid Boss Event.
 *
 * A limited-time event with a target Pokémon species. Whoever defeats it most often gains a
 * PokéDollar + reputation bonus.
 *
 * Kills are credited at {@link BattleEndEvent} by matching the defeated wild Pokémon's species
 * to the active target. The event stops and pays out once its duration runs out.
 */
@EventBusSubscriber(modid = "faction_heist")
public class RaidBossEvent {

    /**
     * Set only by start and cleared only by stop, so battles that end outside that window count
     * nothing.
     */
    private static boolean active = false;
    /**
     * An absolute overworld game tick, not a duration, so tick compares it directly against
     * getGameTime.
     */
    private static long endTick = 0;
    /**
     * Stored in lower case so the match in onBattleEnd ignores letter case; "Pikachu" and
     * "pikachu" are the same target.
     */
    private static String targetSpeciesLower = "";
    /**
     * Kept for the announcement and the accessor; onBattleEnd does not compare the defeated
     * Pokémon's level against it.
     */
    private static int targetLevel = 100;

    // Track kill counts per trainer to find the winner
    private static final Map<UUID, Integer> KILLS = new HashMap<>();

    public static boolean isActive() { return active; }
    public static String targetSpecies() { return targetSpeciesLower; }
    public static int targetLevel() { return targetLevel; }

    /**
     * Returns false and changes nothing while an event is running or the server is absent, so a
     * second start cannot reset a live event's kills.
     */
    public static boolean start(MinecraftServer server, String species, int level, long durationSeconds) {
        if (active || server == null) return false;
        active = true;
        targetSpeciesLower = species.toLowerCase();
        targetLevel = level;
        // Twenty game ticks make one second, so a 600-second event ends 12,000 ticks after the
        // current overworld time.
        endTick = server.overworld().getGameTime() + (durationSeconds * 20L);
        // Each event scores from zero, whatever tallies existed before.
        KILLS.clear();

        broadcast(server, Component.literal("=== Raid Boss Event: defeat " + species + " (lvl " + level + ")! ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        return true;
    }

    public static void stop(MinecraftServer server) {
        if (!active || server == null) return;
        // Cleared before the payout so battles ending from now on are no longer credited.
        active = false;

        // Find winner = most kills
        UUID winner = null;
        // Starting at zero means a winner needs at least one kill. Only a strictly greater count
        // takes the lead, so in a tie the first entry met wins, and HashMap iteration order is not
        // defined.
        int best = 0;
        for (Map.Entry<UUID, Integer> e : KILLS.entrySet()) {
            if (e.getValue() > best) { best = e.getValue(); winner = e.getKey(); }
        }
        if (winner != null) {
            ServerPlayer w = server.getPlayerList().getPlayer(winner);
            if (w != null) {
                long pkd = Config.RAID_BOSS_REWARD_POKEDOLLARS.get();
                int rep = Config.RAID_BOSS_REWARD_REPUTATION.get();

                // The money goes to the balance held on the player's party storage; if no storage
                // is returned, the reputation is still added.
                PlayerPartyStorage party = StorageProxy.getPartyNow(w);
                if (party != null) party.add(BigDecimal.valueOf(pkd));
                ProgressionManager.addReputation(w, rep);

                broadcast(server, Component.literal("Raid Boss winner: " + w.getName().getString()
                        + " (" + best + " kills) — +" + pkd + " PokeDollars, +" + rep + " Reputation.")
                        .withStyle(ChatFormatting.GOLD));
            }
        } else {
            broadcast(server, Component.literal("Raid Boss event ended with no winners.")
                    .withStyle(ChatFormatting.YELLOW));
        }
        KILLS.clear();
    }

    /** Auto-stops the event once its end tick is reached. */
    public static void tick(MinecraftServer server) {
        if (!active || server == null) return;
        // Uses >= so an event whose end tick passed between calls still stops on the next call.
        if (server.overworld().getGameTime() >= endTick) stop(server);
    }

    // ── Battle-end credit ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBattleEnd(BattleEndEvent event) {
        if (!active) return;
        BattleController c = event.getBattleController();
        if (c == null || c.participants == null) return;

        WildPixelmonParticipant wild = null;
        for (BattleParticipant bp : c.participants) {
            if (bp instanceof WildPixelmonParticipant w) { wild = w; break; }
        }
        // Only the first wild participant and its first Pokémon are examined; battles without a
        // wild side, such as player against player, stop here.
        if (wild == null || wild.allPokemon == null || wild.allPokemon.length == 0) return;
        PixelmonWrapper pw = wild.allPokemon[0];
        if (pw == null) return;

        Pokemon pokemon = pw.pokemon;
        String species = pokemon.getSpecies().getName().toLowerCase();
        if (!species.equals(targetSpeciesLower)) return;

        // Credit any player who participated and won
        for (BattleParticipant bp : c.participants) {
            // Each player participant is checked separately, so two players who both win the same
            // battle each get one kill.
            creditIfVictory(event, bp);
        }
    }

    private static void creditIfVictory(BattleEndEvent event, BattleParticipant bp) {
        if (!(bp instanceof PlayerParticipant pp)) return;
        if (pp.player == null) return;
        // A player with no recorded result becomes null and is skipped, as a loss or draw would
        // be.
        BattleResults result = event.getResult(pp.player).orElse(null);
        if (result != BattleResults.VICTORY) return;

        UUID id = pp.player.getUUID();
        // merge stores 1 for a first kill and otherwise adds 1 to the stored count, so the message
        // below shows the new total.
        KILLS.merge(id, 1, Integer::sum);
        pp.player.sendSystemMessage(Component.literal("Raid Boss kill counted! ("
                + KILLS.get(id) + " total)")
                .withStyle(ChatFormatting.GREEN));
    }

    private static void broadcast(MinecraftServer server, Component msg) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(msg);
    }
}

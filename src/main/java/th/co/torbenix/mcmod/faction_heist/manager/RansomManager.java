/*
 * Handles ransom offers between an escaping Rocket and the trainer whose Pokémon was taken. offer
 * checks that the Rocket is escaping, finds the open StolenLog for the stolen Pokémon, stores an
 * Offer keyed by the target and sends the target the ransom screen. respond later looks the offer
 * up by the answering trainer, checks the log id and expiry, and runs either the payment path or
 * the rejection path. Pending offers live in one static map shared by offer, respond and
 * clearForTarget, and respond removes an offer once it is answered or found expired.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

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
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.networing.OpenRansomPayload;

/**
 * Ransom flow.
 *
 * A Rocket offers a ransom while escaping. Offer expires after RANSOM_TTL_SECONDS.
 * The target is shown the ransom screen and accepts (pay) or rejects.
 *
 * Pay: debits the trainer; credits the Rocket; recovers the Pokémon; ends the escape.
 * Reject: reputation to the target, infamy to the Rocket, recovery quest and compensation.
 */
public class RansomManager {

    /**
     * Converts the configured seconds at twenty ticks per second; a 120-second setting gives 2,400
     * ticks.
     */
    public static long defaultTtlTicks() {
        return Config.RANSOM_TTL_SECONDS.get() * 20L;
    }

    /**
     * Immutable record of one offer, taken when it is made; respond reads the amount, both players
     * and the Pokémon from here, not from the escape state.
     */
    public static class Offer {
        public final long logId;
        public final UUID rocketUuid;
        public final UUID targetUuid;
        public final long amount;
        /**
         * The game time of the Rocket's level at offer time plus the TTL; respond compares it with
         * the game time of the trainer's level.
         */
        public final long expireTick;
        public final UUID stolenPokemonUuid;
        public final String pokemonName;

        public Offer(long logId, UUID rocket, UUID target, UUID pokemon, String pokemonName, long amount, long expire) {
            this.logId = logId;
            this.rocketUuid = rocket;
            this.targetUuid = target;
            this.amount = amount;
            this.expireTick = expire;
            this.stolenPokemonUuid = pokemon;
            this.pokemonName = pokemonName;
        }
    }

    /**
     * Keyed by target, so each trainer holds at most one pending offer, and a newer offer for the
     * same target replaces the older one.
     */
    private static final Map<UUID, Offer> OFFERS_BY_TARGET = new HashMap<>();

    /** Rocket escaper offers a ransom. */
    public static boolean offer(ServerPlayer rocket, long amount) {
        // Only a Rocket that is currently escaping can offer, and a zero or negative amount is
        // refused.
        if (!EscapeManager.isEscaping(rocket.getUUID())) return false;
        if (amount <= 0) return false;
        EscapeManager.EscapeState state = EscapeManager.get(rocket.getUUID());
        if (state == null) return false;

        StolenLog log = null;
        // The matching log is the still-open one for the stolen Pokémon's UUID, not an older closed
        // theft of it; without a log there is no logId for the client to answer with.
        for (StolenLog l : RecoveryManager.all()) {
            if (l.pokemonUuid != null && l.pokemonUuid.equals(state.stolenPokemonUuid)
                    && l.status == StolenLog.Status.STOLEN) { log = l; break; }
        }
        if (log == null) return false;

        // Written onto the log object itself; all() copies the list, not the logs in it, so the
        // change reaches the stored log.
        log.ransomOffer = amount;

        long now = rocket.serverLevel().getGameTime();
        Offer offer = new Offer(log.logId, rocket.getUUID(), state.targetUuid,
                state.stolenPokemonUuid, log.pokemonSpecies, amount, now + defaultTtlTicks());
        // The offer is stored even when the target is offline and gets no screen below.
        OFFERS_BY_TARGET.put(state.targetUuid, offer);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer target = server.getPlayerList().getPlayer(state.targetUuid);
            if (target != null) {
                // Sends the log id, the species ("?" when it is missing), the Rocket's name and
                // the amount; respond accepts the answer only if it carries the same log id.
                PacketDistributor.sendToPlayer(target, new OpenRansomPayload(
                        log.logId, log.pokemonSpecies == null ? "?" : log.pokemonSpecies,
                        rocket.getName().getString(), amount));
            }
        }

        rocket.sendSystemMessage(Component.literal("Ransom offer of " + amount + " sent.").withStyle(ChatFormatting.YELLOW));
        return true;
    }

    /** Target accepts (payment path) or rejects (walks away). */
    public static void respond(ServerPlayer trainer, long logId, boolean accept) {
        Offer offer = OFFERS_BY_TARGET.get(trainer.getUUID());
        // A missing offer or a different log id, for example an answer from an old screen after a
        // newer offer replaced it, is refused and the stored offer is left in place.
        if (offer == null || offer.logId != logId) {
            trainer.sendSystemMessage(Component.literal("Ransom offer not available."));
            return;
        }
        long now = trainer.serverLevel().getGameTime();
        // Strict greater-than keeps the offer valid on its expiry tick itself: with expireTick
        // 5,000, an answer at tick 5,000 is accepted and one at 5,001 is expired.
        if (now > offer.expireTick) {
            OFFERS_BY_TARGET.remove(trainer.getUUID());
            trainer.sendSystemMessage(Component.literal("Ransom offer expired."));
            return;
        }
        // From here on the offer is consumed whatever happens next, so each offer is acted on at
        // most once.
        OFFERS_BY_TARGET.remove(trainer.getUUID());

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Null when the Rocket is offline; every later use of rocket checks for that.
        ServerPlayer rocket = server.getPlayerList().getPlayer(offer.rocketUuid);

        if (accept) {
            // Pay
            PlayerPartyStorage trainerParty = StorageProxy.getPartyNow(trainer);
            BigDecimal price = BigDecimal.valueOf(offer.amount);
            // The balance is checked before take, and take's own result is checked too, so if
            // payment fails the flow stops before any reputation change or Pokémon transfer.
            if (trainerParty == null || !trainerParty.hasBalance(price)) {
                trainer.sendSystemMessage(Component.literal("Not enough PokeDollars."));
                return;
            }
            if (!trainerParty.take(price)) {
                trainer.sendSystemMessage(Component.literal("Payment failed."));
                return;
            }
            if (rocket != null) {
                PlayerPartyStorage rocketParty = StorageProxy.getPartyNow(rocket);
                if (rocketParty != null) rocketParty.add(price);
            }
            // Paying costs the trainer the configured reputation penalty, applied as a negative
            // addition.
            ProgressionManager.addReputation(trainer, -Config.REP_RANSOM_PAY_PENALTY.get());

            // Return the stolen Pokémon to the victim and end the escape
            EscapeManager.transferStolenAndEnd(offer.rocketUuid, offer.targetUuid, offer.stolenPokemonUuid);
            // Mark log ransomed
            for (StolenLog l : RecoveryManager.all()) {
                // Matches on the log id carried by the offer, so the log that offer found is the
                // one marked ransomed.
                if (l.logId == offer.logId) {
                    l.status = StolenLog.Status.RANSOMED;
                    l.recoveryResult = "ransom-paid";
                }
            }
            trainer.sendSystemMessage(Component.literal("You paid the ransom and recovered your pokemon.").withStyle(ChatFormatting.GREEN));
            if (rocket != null) {
                rocket.sendSystemMessage(Component.literal(trainer.getName().getString() + " paid the ransom of " + offer.amount + ".").withStyle(ChatFormatting.YELLOW));
            }
        } else {
            // Rejecting rewards the trainer, gives the Rocket infamy only if the Rocket is online,
            // opens a recovery quest for the same log and calls payCompensation.
            int repGain = Config.RANSOM_REJECT_REPUTATION.get();
            ProgressionManager.addReputation(trainer, repGain);
            if (rocket != null) ProgressionManager.addInfamy(rocket, Config.RANSOM_REJECT_INFAMY.get());

            // Count toward promotion quests
            PromotionQuestManager.increment(trainer.getUUID(), "ransom_rejected");
            // Open a recovery quest for the stolen Pokémon
            RecoveryQuestManager.request(trainer, offer.logId);
            // Compensate if eligible
            EscapeManager.payCompensation(trainer, offer.stolenPokemonUuid, "ransom-rejected");

            trainer.sendSystemMessage(Component.literal("Ransom rejected. +" + repGain + " Reputation.").withStyle(ChatFormatting.GREEN));
            if (rocket != null) {
                rocket.sendSystemMessage(Component.literal(trainer.getName().getString() + " rejected your ransom offer.").withStyle(ChatFormatting.RED));
            }
        }
    }

    /**
     * Drops any pending offer for this target without a reply; an unknown UUID changes nothing.
     */
    public static void clearForTarget(UUID targetUuid) {
        OFFERS_BY_TARGET.remove(targetUuid);
    }
}

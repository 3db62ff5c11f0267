/*
 * Keeps an in-memory table of help requests for stolen-pokemon cases, keyed by the case's log id,
 * and runs each request through three steps: the victim publishes it with request, one
 * Trainer-faction player claims it with accept, and that helper closes it with complete. request
 * and complete both read the case from RecoveryManager and go ahead only while its status is
 * STOLEN or ESCAPE_SUCCESS. complete moves the pokemon back either from an online rocket player
 * through EscapeManager or from a loaded NPC grunt through NpcGruntManager. It then marks the log
 * RECOVERED and pays reputation, PokeDollars and progress counters. A quest leaves the table only
 * when complete succeeds.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/**
 * Community recovery quests – a victim publishes they need help, another
 * Trainer-faction player accepts and walks the pokemon back.
 *
 * Reward on completion (helper must be within Config.RECOVERY_RANGE_BLOCKS
 * of the rocket or grunt holding the pokemon):
 *   rep += Config.REP_RECOVERY_HELP
 *   if the victim is a Beginner: rep += Config.REP_NEWBIE_HELP_BONUS
 *   pokedollars = Config.RECOVERY_HELP_POKEDOLLARS + the rocket's bounty
 */
public class RecoveryQuestManager {

    /**
     * One open request; helper stays null until accept sets it, and nothing in this class clears
     * it again.
     */
    public static class Quest {
        public final long logId;
        public final UUID owner;
        public UUID helper;
        public Quest(long logId, UUID owner) { this.logId = logId; this.owner = owner; }
    }

    /**
     * Shared by all callers and kept only in memory; the key is the log id, so a quest id and its
     * case id are the same number and a case has at most one quest.
     */
    private static final Map<Long, Quest> QUESTS = new HashMap<>();

    /**
     * Returns a copy, so callers can iterate it while quests are added or removed.
     */
    public static List<Quest> active() { return List.copyOf(QUESTS.values()); }

    public static boolean request(ServerPlayer requester, long logId) {
        StolenLog log = RecoveryManager.byId(logId);
        if (log == null) return false;
        // Only the player recorded as the log's owner may publish a request for it.
        if (!requester.getUUID().equals(log.ownerUuid)) return false;
        // A second request for the same case is refused, even while the first still has no helper.
        if (QUESTS.containsKey(logId)) return false;
        if (log.status != StolenLog.Status.STOLEN && log.status != StolenLog.Status.ESCAPE_SUCCESS) return false;
        QUESTS.put(logId, new Quest(logId, requester.getUUID()));
        // Sent only to online players whose faction is TRAINER; the quest is stored whether or not
        // anyone sees the message.
        broadcastTrainers(Component.literal("[Recovery Quest] " + requester.getName().getString()
                + " needs help recovering " + log.pokemonSpecies + " (case #" + logId + ")")
                .withStyle(ChatFormatting.GOLD));
        requester.sendSystemMessage(Component.literal("Recovery quest published.").withStyle(ChatFormatting.GREEN));
        return true;
    }

    public static boolean accept(ServerPlayer helper, long questId) {
        Quest q = QUESTS.get(questId);
        if (q == null) return false;
        // The first helper to accept keeps the quest, and later accepts fail.
        if (q.helper != null) return false;
        IPlayerData data = PlayerDataProvider.loadData(helper);
        if (data.getFaction() != EnumFaction.TRAINER) return false;
        // The victim cannot be their own helper, even as a Trainer.
        if (helper.getUUID().equals(q.owner)) return false;
        q.helper = helper.getUUID();
        helper.sendSystemMessage(Component.literal("Accepted recovery quest #" + questId).withStyle(ChatFormatting.GREEN));
        return true;
    }

    /** Helper walks back the pokemon and self-reports completion. */
    public static boolean complete(ServerPlayer helper, long questId) {
        Quest q = QUESTS.get(questId);
        if (q == null) return false;
        // Only the player who accepted may finish the quest.
        if (q.helper == null || !q.helper.equals(helper.getUUID())) return false;
        StolenLog log = RecoveryManager.byId(questId);
        if (log == null) return false;
        if (log.pokemonUuid == null) return false;
        // A case recovered or closed by another route since the request pays nothing more.
        if (log.status != StolenLog.Status.STOLEN && log.status != StolenLog.Status.ESCAPE_SUCCESS) return false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        // rocket is null when the log has no rocket UUID or that player is offline, and either
        // case takes the grunt path below.
        ServerPlayer rocket = log.rocketUuid == null ? null : server.getPlayerList().getPlayer(log.rocketUuid);
        // owner is null when the victim is offline; then no newbie bonus is paid and no message is
        // sent to them.
        ServerPlayer owner = server.getPlayerList().getPlayer(log.ownerUuid);
        int range = Config.RECOVERY_RANGE_BLOCKS.get();

        // Two paths: rocket-player (online) or rocket-NPC grunt.
        // Distance is checked against whichever live counterpart we have.
        if (rocket != null) {
            // Being in another level fails as well, since distance is only compared within one
            // level; with a range of 16, a helper 16.5 blocks away is refused.
            if (helper.level() != rocket.level() || helper.distanceTo(rocket) > range) {
                helper.sendSystemMessage(Component.literal("You must be within " + range + " blocks of the rocket to complete the recovery."));
                return false;
            }
            // Reuse the escape manager's transfer helper.
            EscapeManager.transferStolenAndEnd(log.rocketUuid, log.ownerUuid, log.pokemonUuid);
        } else {
            // NPC path – find the grunt by rocketUuid.
            NPC grunt = NpcGruntManager.findGruntByUuid(server, log.rocketUuid);
            if (grunt == null) {
                helper.sendSystemMessage(Component.literal("The Rocket grunt isn't loaded right now. Get near where it was last seen and try again."));
                return false;
            }
            if (helper.level() != grunt.level() || helper.distanceTo(grunt) > range) {
                helper.sendSystemMessage(Component.literal("You must be within " + range + " blocks of the Rocket grunt to complete the recovery."));
                return false;
            }
            // Takes back only this case's pokemon from the grunt; on false nothing has been marked
            // yet, so the quest stays open.
            if (!NpcGruntManager.reclaimSpecific(grunt, log.pokemonUuid, server)) {
                helper.sendSystemMessage(Component.literal("That pokemon is no longer on the grunt."));
                return false;
            }
            NpcGruntManager.clearFleeing(grunt);
        }
        // The log is updated only after the pokemon has moved back on either path, so a failed
        // distance or grunt check leaves the case open for another try.
        log.status = StolenLog.Status.RECOVERED;
        log.recoveryResult = "helper:" + helper.getName().getString();

        int baseRep = Config.REP_RECOVERY_HELP.get();
        ProgressionManager.addReputation(helper, baseRep);
        IPlayerData ownerData = owner == null ? null : PlayerDataProvider.loadData(owner);
        // The bonus depends on the owner's rank at the moment of completion and can only be read
        // while the owner is online.
        boolean newbie = ownerData != null
                && ownerData.getTrainerRank() == EnumRank.TrainerRank.BEGINNER;
        int newbieBonus = Config.REP_NEWBIE_HELP_BONUS.get();
        if (newbie) ProgressionManager.addReputation(helper, newbieBonus);

        // Bounty reward when the recovered pokemon came back from a wanted Rocket player.
        BountyManager.Rank tier = rocket == null ? BountyManager.Rank.NONE : BountyManager.tierFor(rocket);
        // The grunt path always uses Rank.NONE, so its bounty is whatever rewardFor returns for
        // NONE.
        long bounty = BountyManager.rewardFor(tier);

        long basePay = Config.RECOVERY_HELP_POKEDOLLARS.get();
        PlayerPartyStorage party = StorageProxy.getPartyNow(helper);
        // Pay is basePay plus bounty in one deposit; with a base of 100 and a tier reward of 250,
        // the helper's party storage gets 350.
        if (party != null) party.add(BigDecimal.valueOf(basePay + bounty));
        PromotionQuestManager.increment(helper.getUUID(), "recovery_done");
        DailyMiniManager.increment(helper, "daily_recovery_help", 1);
        // With REP_RECOVERY_HELP at 10, REP_NEWBIE_HELP_BONUS at 5 and a Beginner victim, the two
        // addReputation calls give 10 and then 5, and the message reports +15.
        int totalRep = baseRep + (newbie ? newbieBonus : 0);
        helper.sendSystemMessage(Component.literal(
                "Recovery complete. +" + totalRep + " Reputation"
                + (newbie ? " (newbie bonus)" : "") + ", +" + (basePay + bounty) + " PokeDollars.")
                .withStyle(ChatFormatting.GREEN));
        if (owner != null) owner.sendSystemMessage(Component.literal(
                helper.getName().getString() + " recovered your " + log.pokemonSpecies + "!")
                .withStyle(ChatFormatting.GREEN));
        if (rocket != null) rocket.sendSystemMessage(Component.literal(
                "A trainer recovered the stolen pokemon.").withStyle(ChatFormatting.RED));
        // Removed last, so any earlier false return keeps the quest and its helper in place for a
        // retry.
        QUESTS.remove(questId);
        return true;
    }

    /**
     * Loads each online player's data to pick out Trainers; does nothing while no server is
     * running.
     */
    private static void broadcastTrainers(Component msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            IPlayerData data = PlayerDataProvider.loadData(p);
            if (data.getFaction() == EnumFaction.TRAINER) p.sendSystemMessage(msg);
        }
    }
}

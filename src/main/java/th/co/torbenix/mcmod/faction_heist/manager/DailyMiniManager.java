package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.DailyQuestConfigLoader;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Faction-specific daily mini-quests.
 *
 * Each challenge has an ID, a target count, and a per-faction restriction so
 * Trainers and Rocket players are not handed the same quest. Progress is
 * stored as named counters on the player; on first completion per day a
 * faction-appropriate reward is granted (Reputation + PokeDollars for Trainers,
 * Infamy + Dark Coins for Rocket).
 *
 * Daily reset piggy-backs on {@link IPlayerData#getDailyResetEpochDay}.
 */
public class DailyMiniManager {

    public static final String CTR_DAILY_CATCH = "daily_catch";
    public static final String CTR_DAILY_HEIST_WIN = "daily_heist_win";
    public static final String CTR_DAILY_ROCKET_DEFEAT = "daily_rocket_defeat";
    public static final String CTR_DAILY_RECOVERY_HELP = "daily_recovery_help";
    /** Prefix prepended to the counter id for the rewarded flag; 1 once rewarded today. */
    public static final String CTR_DAILY_REWARDED_PREFIX = "daily_rewarded_";

    public static class Challenge {
        public final String counter;
        public final int required;
        public final String description;
        /** Faction this challenge applies to; NONE = shared. */
        public final EnumFaction restrictTo;

        public Challenge(String counter, int required, String description, EnumFaction restrictTo) {
            this.counter = counter;
            this.required = required;
            this.description = description;
            this.restrictTo = restrictTo;
        }
    }

    /**
     * Resolve the active challenge list. If {@code DailyQuestConfigLoader} loaded
     * its quest entries, those replace the built-in four. Otherwise the
     * {@link Config} values act as a fallback.
     */
    public static List<Challenge> challengeList() {
        // A loaded JSON list replaces the built-in challenges entirely, even if it holds none.
        if (DailyQuestConfigLoader.isLoaded()) {
            List<Challenge> out = new ArrayList<>();
            for (DailyQuestConfigLoader.QuestEntry q : DailyQuestConfigLoader.all()) {
                out.add(new Challenge(q.counter, q.required,
                        q.description == null ? q.counter : q.description,
                        DailyQuestConfigLoader.parseFaction(q.faction)));
            }
            return out;
        }
        int catchN = Config.DAILY_CATCH_REQUIRED.get();
        int heistN = Config.DAILY_HEIST_WIN_REQUIRED.get();
        int defeatN = Config.DAILY_ROCKET_DEFEAT_REQUIRED.get();
        int recoveryN = Config.DAILY_RECOVERY_HELP_REQUIRED.get();
        return List.of(
                new Challenge(CTR_DAILY_CATCH, catchN, "Catch " + catchN + " Pokemon", EnumFaction.NONE),
                new Challenge(CTR_DAILY_HEIST_WIN, heistN, "Win " + heistN + " Heist", EnumFaction.ROCKET),
                new Challenge(CTR_DAILY_ROCKET_DEFEAT, defeatN, "Defeat " + defeatN + " Rocket", EnumFaction.TRAINER),
                new Challenge(CTR_DAILY_RECOVERY_HELP, recoveryN, "Help " + recoveryN + " Recovery Quest", EnumFaction.TRAINER));
    }

    /**
     * UTC epoch day, matching the day unit stored by setDailyResetEpochDay.
     */
    public static long currentEpochDay() {
        return System.currentTimeMillis() / 86_400_000L;
    }

    /** Reset the player's progress + reward flags if a new day has started. */
    public static void rolloverIfNeeded(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        long today = currentEpochDay();
        // A single equality check, so any changed day, including a clock moved backwards, triggers
        // a reset.
        if (data.getDailyResetEpochDay() == today) return;
        PlayerDataProvider.modifyData(player, d -> {
            // Only counters of currently active challenges are reset; counters dropped from the
            // list keep their values.
            for (Challenge ch : challengeList()) {
                d.setCounter(ch.counter, 0);
                d.setCounter(CTR_DAILY_REWARDED_PREFIX + ch.counter, 0);
            }
            d.setDailyResetEpochDay(today);
        });
    }

    public static List<Challenge> challengesFor(EnumFaction faction) {
        // NONE challenges are shared by every faction; others apply only to their own faction.
        return challengeList().stream()
                .filter(c -> c.restrictTo == EnumFaction.NONE || c.restrictTo == faction)
                .toList();
    }

    /** Increment progress for a counter, then evaluate rewards if a threshold is crossed. */
    public static void increment(ServerPlayer player, String counter, int amount) {
        // Rollover comes first so yesterday's progress cannot finish a challenge today.
        rolloverIfNeeded(player);
        PlayerDataProvider.modifyData(player, d -> d.incrementCounter(counter, amount));
        evaluateRewards(player);
    }

    /**
     * After any counter bump, walk every active challenge that the player's
     * faction qualifies for. If progress has reached the required threshold
     * and no reward has been paid today, grant the appropriate reward and mark
     * the rewarded flag.
     */
    public static void evaluateRewards(ServerPlayer player) {
        // This snapshot is read once, so a counter changed during the loop is not seen by later
        // challenges in the same pass.
        IPlayerData data = PlayerDataProvider.loadData(player);
        EnumFaction faction = data.getFaction();
        for (Challenge ch : challengesFor(faction)) {
            String rewardedKey = CTR_DAILY_REWARDED_PREFIX + ch.counter;
            // The rewarded flag makes each challenge pay at most once per day, even if progress
            // keeps rising.
            if (data.getCounter(rewardedKey) > 0) continue;
            if (data.getCounter(ch.counter) < ch.required) continue;
            // The reward is granted before the flag is set.
            grantReward(player, faction, ch);
            PlayerDataProvider.modifyData(player, d -> d.setCounter(rewardedKey, 1));
        }
    }

    private static void grantReward(ServerPlayer player, EnumFaction faction, Challenge ch) {
        // When a JSON config was parsed successfully, ignore the legacy per-faction reward
        // ints and read the reward bundle directly off the matching QuestEntry.
        if (DailyQuestConfigLoader.isLoaded()) {
            for (DailyQuestConfigLoader.QuestEntry q : DailyQuestConfigLoader.all()) {
                // The first entry with a matching counter wins; with none, the fallback path is
                // used.
                if (!q.counter.equals(ch.counter)) continue;
                grantJsonReward(player, ch, q);
                return;
            }
        }
        // Fallback rewards depend on faction; a factionless player only gets a message.
        if (faction == EnumFaction.TRAINER) {
            int rep = Config.DAILY_TRAINER_REP_REWARD.get();
            int pkd = Config.DAILY_TRAINER_POKEDOLLARS_REWARD.get();
            ProgressionManager.addReputation(player, rep);
            PlayerPartyStorage party = StorageProxy.getPartyNow(player);
            // PokeDollars are skipped if the party storage is unavailable, though the message
            // still reports them.
            if (party != null) party.add(BigDecimal.valueOf(pkd));
            player.sendSystemMessage(Component
                    .literal("Daily complete: " + ch.description + " \u2014 +" + rep + " Reputation, +" + pkd + " PokeDollars.")
                    .withStyle(ChatFormatting.GREEN));
        } else if (faction == EnumFaction.ROCKET) {
            int infamy = Config.DAILY_ROCKET_INFAMY_REWARD.get();
            int min = Config.DAILY_ROCKET_DARK_COIN_MIN.get();
            int max = Config.DAILY_ROCKET_DARK_COIN_MAX.get();
            // Inclusive range; if max is below min the bound is clamped to 1 and the result is
            // always min. Example: min 10, max 20 gives 10 to 20.
            int coins = min + new Random().nextInt(Math.max(1, max - min + 1));
            ProgressionManager.addInfamy(player, infamy);
            // award ignores non-Rocket players and amounts of zero or less.
            DarkCoinManager.award(player, coins);
            player.sendSystemMessage(Component
                    .literal("Daily complete: " + ch.description + " \u2014 +" + infamy + " Infamy, +" + coins + " Dark Coins.")
                    .withStyle(ChatFormatting.RED));
        } else {
            player.sendSystemMessage(Component
                    .literal("Daily complete: " + ch.description)
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Apply a JSON-driven reward bundle. Skips any field that wasn't configured. */
    private static void grantJsonReward(ServerPlayer player, Challenge ch, DailyQuestConfigLoader.QuestEntry q) {
        StringBuilder msg = new StringBuilder("Daily complete: ").append(ch.description).append(" \u2014");
        if (q.rewardReputation != 0) {
            ProgressionManager.addReputation(player, q.rewardReputation);
            msg.append(" +").append(q.rewardReputation).append(" Rep");
        }
        if (q.rewardInfamy != 0) {
            ProgressionManager.addInfamy(player, q.rewardInfamy);
            msg.append(" +").append(q.rewardInfamy).append(" Infamy");
        }
        if (q.rewardPokeDollars != 0) {
            PlayerPartyStorage party = StorageProxy.getPartyNow(player);
            if (party != null) party.add(BigDecimal.valueOf(q.rewardPokeDollars));
            msg.append(" +").append(q.rewardPokeDollars).append(" $");
        }
        // Dark Coins are paid only when a positive max is set; a negative min is raised to 0 and a
        // max below min is raised to min.
        if (q.rewardDarkCoinMax > 0) {
            int min = Math.max(0, q.rewardDarkCoinMin);
            int max = Math.max(min, q.rewardDarkCoinMax);
            int coins = min + new Random().nextInt(Math.max(1, max - min + 1));
            DarkCoinManager.award(player, coins);
            msg.append(" +").append(coins).append(" DC");
        }
        if (q.commands != null && !q.commands.isEmpty()) {
            MinecraftServer server = player.getServer();
            if (server != null) {
                CommandSourceStack src = server.createCommandSourceStack()
                        .withPermission(4).withSuppressedOutput();
                for (String raw : q.commands) {
                    String cmd = raw.replace("{player}", player.getName().getString());
                    // Commands run at permission level 4 with output suppressed; failures are
                    // logged and the rest continue.
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    try { server.getCommands().performPrefixedCommand(src, cmd); }
                    catch (Exception ex) {
                        Utils.LOGGER.warn(
                                "Daily reward command failed: {} ({})", cmd, ex.getMessage());
                    }
                }
            }
        }
        player.sendSystemMessage(Component.literal(msg.toString()).withStyle(ChatFormatting.GREEN));
    }
}

/*
 * Runs faction heists, in which a Rocket-faction player battles a Trainer-faction player and, on a
 * win, takes one random unprotected Pokémon from the target's party. preCheck gathers live state
 * (player data, distance, zones, cooldown, active heists, battle state, party) and hands it to the
 * pure preCheckCore. tryStart starts a Pixelmon battle whose type depends on the rocket's rank,
 * and handleHeistEnd applies the theft, rewards and penalties from the battle result. Static maps
 * shared by every caller hold per-rocket cooldown unlock times, rocket-to-target pairs for heists
 * in progress, and heist tags keyed by battle index. popHeistTag only returns a tag that
 * tagAsHeist stored earlier.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.event.AfkTracker;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.util.Utils;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

public class HeistManager {
    /**
     * Persistent-data keys: the first three are written on a Pokémon when stealRandomNonSafe takes
     * it, and the guard-charge count is read and decremented by the guard checks below.
     */
    public static final String NBT_STOLEN = "faction_heist_stolen";
    public static final String NBT_ORIGINAL_OWNER = "faction_heist_original_owner";
    public static final String NBT_STOLEN_AT = "faction_heist_stolen_at";
    public static final String NBT_GUARD_CHARGES = "faction_heist_guard_charges";

    /**
     * preCheckCore uses a strict greater-than against this limit, so a target exactly at the limit
     * is still in reach.
     */
    public static int maxDistanceBlocks() { return Config.HEIST_DISTANCE_BLOCKS.get(); }
    /**
     * Seconds are converted to game ticks at 20 ticks per second, so 300 s gives 6000 ticks. The
     * 20L factor makes the multiply long, so large configs cannot overflow int.
     */
    public static long defaultCooldownTicks() { return Config.HEIST_COOLDOWN_SECONDS.get() * 20L; }
    /**
     * Uses the same seconds-to-ticks conversion; handleHeistEnd applies this cooldown only when
     * the rocket loses.
     */
    public static long failCooldownTicks() { return Config.HEIST_FAIL_COOLDOWN_SECONDS.get() * 20L; }

    /**
     * A Pokémon counts as guarded when the charge key exists with any non-zero value.
     * consumeGuardCharge never decrements a negative count, so a negative value guards on every
     * check.
     */
    public static boolean isPokemonGuarded(Pokemon p) {
        if (p == null) return false;
        if (!p.getPersistentData().contains(NBT_GUARD_CHARGES)) return false;
        int n = p.getPersistentData().getInt(NBT_GUARD_CHARGES);
        return n < 0 || n > 0;
    }

    /**
     * Uses one guard charge. For example, 3 becomes 2, while 1 (or 0) removes the key, so
     * isPokemonGuarded returns false from then on. Negative counts and Pokémon without the key are
     * left untouched.
     */
    public static void consumeGuardCharge(Pokemon p) {
        if (p == null) return;
        if (!p.getPersistentData().contains(NBT_GUARD_CHARGES)) return;
        int n = p.getPersistentData().getInt(NBT_GUARD_CHARGES);
        if (n < 0) return;
        if (n <= 1) p.getPersistentData().remove(NBT_GUARD_CHARGES);
        else p.getPersistentData().putInt(NBT_GUARD_CHARGES, n - 1);
    }

    /**
     * Rocket UUID mapped to the game tick at which its cooldown ends; it holds the same units as
     * getGameTime, as the check in preCheckCore compares them.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Rocket UUID mapped to target UUID, with one entry per rocket; a second tagAsHeist for the
     * same rocket replaces the earlier target.
     */
    private static final Map<UUID, UUID> ACTIVE_BATTLES = new HashMap<>();
    /**
     * Battle index mapped to the two players of a heist, removed again by popHeistTag or
     * clearActiveHeistFor.
     */
    private static final Map<Integer, HeistTag> HEIST_BATTLES = new HashMap<>();
    private static final Random RNG = new Random();
    /**
     * Per-thread flag that is true only while runWithStolenBypass is running its action on that
     * thread.
     */
    private static final ThreadLocal<Boolean> STOLEN_BYPASS = ThreadLocal.withInitial(() -> false);

    public static class HeistTag {
        public final UUID rocketUuid;
        public final UUID targetUuid;
        public HeistTag(UUID rocketUuid, UUID targetUuid) {
            this.rocketUuid = rocketUuid;
            this.targetUuid = targetUuid;
        }
    }

    /**
     * Writes both maps together, so that preCheck refuses either player as rocket or target until
     * the tag is popped or cleared.
     */
    public static void tagAsHeist(int battleIndex, UUID rocketUuid, UUID targetUuid) {
        HEIST_BATTLES.put(battleIndex, new HeistTag(rocketUuid, targetUuid));
        ACTIVE_BATTLES.put(rocketUuid, targetUuid);
    }

    /**
     * Returns null when the index was never tagged or was already removed, and in that case
     * ACTIVE_BATTLES is left alone.
     */
    public static HeistTag popHeistTag(int battleIndex) {
        HeistTag tag = HEIST_BATTLES.remove(battleIndex);
        if (tag != null) {
            ACTIVE_BATTLES.remove(tag.rocketUuid);
        }
        return tag;
    }

    public static boolean targetHasStealablePokemon(PlayerPartyStorage party, IPlayerData targetData) {
        return hasNonSafePokemon(party, targetData);
    }

    public static boolean isStolenBypass() {
        return STOLEN_BYPASS.get();
    }

    /**
     * The finally block resets the flag to false even when the action throws.
     */
    public static void runWithStolenBypass(Runnable action) {
        STOLEN_BYPASS.set(true);
        try { action.run(); } finally { STOLEN_BYPASS.set(false); }
    }

    public enum PreCheckResult {
        OK, NOT_ROCKET, TARGET_NOT_TRAINER, TARGET_OFFLINE, TARGET_TOO_FAR, ZONE_NOT_PVP,
        ON_COOLDOWN, TARGET_IN_BATTLE, TARGET_ALL_SAFE_SLOTS, ALREADY_IN_HEIST, TARGET_IN_BATTLE_OTHER
    }

    /**
     * A null rocket or target is reported as TARGET_OFFLINE before any data is loaded.
     */
    public static PreCheckResult preCheck(ServerPlayer rocket, ServerPlayer target) {
        if (rocket == null || target == null) return PreCheckResult.TARGET_OFFLINE;
        IPlayerData rocketData = PlayerDataProvider.loadData(rocket);
        IPlayerData targetData = PlayerDataProvider.loadData(target);
        PlayerPartyStorage targetParty = StorageProxy.getPartyNow(target);
        long now = rocket.serverLevel().getGameTime();
        Long unlock = COOLDOWNS.get(rocket.getUUID());
        // Both players are checked on both sides of every active heist, so neither can join a
        // second heist as rocket or as target.
        boolean inActiveHeist = ACTIVE_BATTLES.containsKey(rocket.getUUID())
                || ACTIVE_BATTLES.containsValue(target.getUUID())
                || ACTIVE_BATTLES.containsKey(target.getUUID())
                || ACTIVE_BATTLES.containsValue(rocket.getUUID());
        boolean inEscape = EscapeManager.isEscaping(rocket.getUUID());
        return preCheckCore(
                rocket.getUUID(), rocketData.getFaction(),
                target.getUUID(), targetData.getFaction(),
                // A target in another dimension is out of reach whatever its coordinates.
                rocket.level() != target.level() ? Float.MAX_VALUE : rocket.distanceTo(target), maxDistanceBlocks(),
                ZoneManager.inZone(rocket), ZoneManager.inZone(target), now, unlock,
                inActiveHeist, inEscape, BattleRegistry.inBattle(target),
                BattleRegistry.inBattle(rocket),
                targetParty != null, targetParty != null && hasNonSafePokemon(targetParty, targetData)
        );
    }

    /**
     * Applies the checks in a fixed order, and the first failure decides the result. For example,
     * a rocket 40 blocks away with a limit of 32 that is also on cooldown gets TARGET_TOO_FAR,
     * because distance is checked before cooldown. Taking only plain values, it can run without a
     * server.
     */
    public static PreCheckResult preCheckCore(UUID rocketUuid,
                                              EnumFaction rocketFaction,
                                              UUID targetUuid,
                                              EnumFaction targetFaction,
                                              float distance,
                                              int maxDistance,
                                              Zone rocketZone,
                                              Zone targetZone,
                                              long now,
                                              Long cooldownUnlock,
                                              boolean inActiveHeist,
                                              boolean inEscape,
                                              boolean targetInBattle,
                                              boolean rocketInBattle,
                                              boolean targetPartyAvailable,
                                              boolean targetHasNonSafePokemon) {
        // Targeting oneself is reported as TARGET_OFFLINE.
        if (rocketUuid.equals(targetUuid)) return PreCheckResult.TARGET_OFFLINE;
        if (rocketFaction != EnumFaction.ROCKET) return PreCheckResult.NOT_ROCKET;
        if (targetFaction != EnumFaction.TRAINER) return PreCheckResult.TARGET_NOT_TRAINER;
        // Float.MAX_VALUE, which preCheck passes for another dimension, exceeds any int limit.
        if (distance > maxDistance) return PreCheckResult.TARGET_TOO_FAR;
        // Both players must stand in a PVP zone, and a null zone means the player is in no zone at
        // all.
        if (rocketZone == null || rocketZone.getType() != ZoneType.PVP
                || targetZone == null || targetZone.getType() != ZoneType.PVP) {
            return PreCheckResult.ZONE_NOT_PVP;
        }
        // A missing entry means no cooldown. Because the test is strict, the heist is allowed
        // again on the very tick equal to the unlock time.
        if (cooldownUnlock != null && now < cooldownUnlock) return PreCheckResult.ON_COOLDOWN;
        // Being in a heist, escaping, or the rocket being in any battle are all reported as
        // ALREADY_IN_HEIST.
        if (inActiveHeist) return PreCheckResult.ALREADY_IN_HEIST;
        if (inEscape) return PreCheckResult.ALREADY_IN_HEIST;
        if (targetInBattle) return PreCheckResult.TARGET_IN_BATTLE_OTHER;
        if (rocketInBattle) return PreCheckResult.ALREADY_IN_HEIST;
        // Party availability is checked before stealability, so a null party never reaches
        // hasNonSafePokemon.
        if (!targetPartyAvailable) return PreCheckResult.TARGET_OFFLINE;
        if (!targetHasNonSafePokemon) return PreCheckResult.TARGET_ALL_SAFE_SLOTS;
        return PreCheckResult.OK;
    }

    /**
     * Returns true once the battle has been requested. A failed asynchronous start is only logged,
     * so true does not prove that the battle began.
     */
    public static boolean tryStart(ServerPlayer rocket, ServerPlayer target) {
        if (preCheck(rocket, target) != PreCheckResult.OK) return false;

        PlayerParticipant rocketParticipant = new PlayerParticipant(rocket);
        PlayerParticipant targetParticipant = new PlayerParticipant(target);

        IPlayerData rocketData = PlayerDataProvider.loadData(rocket);
        EnumRank.RocketRank rank = rocketData.getRocketRank();
        BattleType battleType = battleTypeForRank(rank);

        // The rocket is always team one and the target team two, each with a single participant.
        BattleBuilder.builder()
                .teamOne(new BattleParticipant[]{rocketParticipant})
                .teamTwo(new BattleParticipant[]{targetParticipant})
                .setBattleType(battleType)
                .registryAccess(rocket.serverLevel().registryAccess())
                .start()
                .exceptionally(ex -> {
                    Utils.LOGGER.error("Heist battle failed to start", ex);
                    return null;
                });
        return true;
    }

    /**
     * The result is read from the rocket's side. Any result other than VICTORY or DEFEAT,
     * including a missing one, changes nothing.
     */
    public static void handleHeistEnd(ServerPlayer rocket, ServerPlayer target, BattleEndEvent event) {
        BattleResults rocketResult = event.getResult(rocket).orElse(null);
        if (rocketResult == BattleResults.VICTORY) {
            // The AFK penalty is applied on every rocket victory, before the theft and whether or
            // not a Pokémon can be stolen.
            if (AfkTracker.isAfk(target)) {
                int afkPenalty = Config.AFK_PENALTY_REPUTATION.get();
                ProgressionManager.addReputation(target, -afkPenalty);
                target.sendSystemMessage(Component.literal("AFK during heist: -" + afkPenalty + " Reputation.")
                        .withStyle(ChatFormatting.RED));
            }
            // Returns null when nothing is stealable or the rocket has no room, and then only the
            // "No stealable pokemon" message follows.
            Pokemon stolen = stealRandomNonSafe(rocket, target);
            if (stolen != null) {
                StolenLog log = RecoveryManager.record(
                        target.getUUID(), target.getName().getString(),
                        rocket.getUUID(), rocket.getName().getString(),
                        stolen.getUUID(), stolen.getSpecies().getName()
                );
                log.lastLocation = rocket.blockPosition();
                log.pokemonLevel = stolen.getPokemonLevel();
                // Legendary, mythical and ultra beast Pokémon are all recorded as legendary.
                log.pokemonLegendary = stolen.isLegendary() || stolen.isMythical() || stolen.isUltraBeast();
                // The mirror row was written by record() before these fields were set.
                if (MysqlPersistence.isEnabled()) MysqlPersistence.upsert(log);
                EscapeManager.start(rocket, target, stolen.getUUID());
                int infamyGain = Config.HEIST_REWARD_INFAMY.get();
                EnumRank.TrainerRank targetRank = PlayerDataProvider.loadData(target).getTrainerRank();
                // Elite and Champion targets add the bonus to the base. For example, a base of 10
                // plus a bonus of 5 gives 15 infamy.
                if (targetRank == EnumRank.TrainerRank.ELITE || targetRank == EnumRank.TrainerRank.CHAMPION) {
                    infamyGain += Config.HEIST_HIGH_RANK_BONUS_INFAMY.get();
                }
                ProgressionManager.addInfamy(rocket, infamyGain);
                DarkCoinManager.award(rocket, Config.HEIST_REWARD_DARK_COINS.get());
                PromotionQuestManager.increment(rocket.getUUID(), "heist_win");
                DailyMiniManager.increment(rocket, "daily_heist_win", 1);
                rocket.sendSystemMessage(Component.literal("Heist success: stole " + stolen.getSpecies().getName() + ". Escape mode active."));
                target.sendSystemMessage(Component.literal("Your " + stolen.getSpecies().getName() + " was stolen by " + rocket.getName().getString() + "!"));
            } else {
                rocket.sendSystemMessage(Component.literal("No stealable pokemon."));
            }
        } else if (rocketResult == BattleResults.DEFEAT) {
            ProgressionManager.addReputation(target, Config.HEIST_DEFEAT_TRAINER_REPUTATION.get());
            ProgressionManager.addInfamy(rocket, -Config.HEIST_DEFEAT_INFAMY_PENALTY.get());
            // Only a defeat sets a cooldown in this method.
            applyCooldown(rocket, failCooldownTicks());
            PromotionQuestManager.increment(target.getUUID(), "rocket_defeated");
            DailyMiniManager.increment(target, "daily_rocket_defeat", 1);
            rocket.sendSystemMessage(Component.literal("Heist failed."));
            target.sendSystemMessage(Component.literal("You defended successfully."));

            // Bounty reward based on the rocket's bounty tier
            BountyManager.Rank bountyTier = BountyManager.tierFor(rocket);
            // A reward of zero or less skips the money, the extra 25 reputation and the loot
            // chest.
            long bountyReward = BountyManager.rewardFor(bountyTier);
            if (bountyReward > 0) {
                PlayerPartyStorage targetParty = StorageProxy.getPartyNow(target);
                if (targetParty != null) {
                    // Credits the bounty to the target's money through the party storage. When the
                    // party is null, the money is skipped but the reputation and chest are still
                    // given.
                    targetParty.add(BigDecimal.valueOf(bountyReward));
                }
                ProgressionManager.addReputation(target, 25);
                giveAssociationLoot(target, bountyTier);
                target.sendSystemMessage(Component.literal(
                        "Bounty reward: +" + bountyReward + " PokeDollars (" + bountyTier.name() + "), +25 Reputation, association loot chest.")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
    }

    /**
     * Only a custom name showing the tier is set on the chest stack.
     */
    public static void giveAssociationLoot(ServerPlayer trainer, BountyManager.Rank tier) {
        ItemStack chest = new ItemStack(Items.CHEST, 1);
        chest.set(DataComponents.CUSTOM_NAME,
                Component.literal("Trainer Association Loot (" + tier.name() + ")").withStyle(ChatFormatting.GOLD));
        // When the inventory cannot take the chest, it is dropped at the trainer's position
        // instead of being lost.
        if (!trainer.getInventory().add(chest)) {
            trainer.drop(chest, false);
        }
    }

    /**
     * Returns true at the first occupied slot that is neither a safe slot (when that feature is
     * on) nor guarded (when protection items are on). An empty party returns false.
     */
    private static boolean hasNonSafePokemon(PlayerPartyStorage party, IPlayerData targetData) {
        Pokemon[] all = party.getAll();
        boolean safeOn = featureEnabled(Config.FEATURE_SAFE_SLOT_ENABLED);
        boolean guardOn = featureEnabled(Config.FEATURE_PROTECTION_ITEM_ENABLED);
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null) continue;
            if (safeOn && targetData.isSlotSafe(i)) continue;
            if (guardOn && isPokemonGuarded(all[i])) continue;
            return true;
        }
        return false;
    }

    /**
     * If reading the config value throws, the feature counts as enabled, so safe slots and guards
     * keep protecting.
     */
    private static boolean featureEnabled(ModConfigSpec.BooleanValue v) {
        try { return v.get(); } catch (Exception e) { return true; }
    }

    /**
     * Uses the same filter as hasNonSafePokemon but also spends guard charges. For example, a
     * party with guarded Pokémon holding 1 and 3 charges plus one open Pokémon ends with the first
     * guard removed, the second at 2, and the open one stolen.
     */
    private static Pokemon stealRandomNonSafe(ServerPlayer rocket, ServerPlayer target) {
        PlayerPartyStorage targetParty = StorageProxy.getPartyNow(target);
        PlayerPartyStorage rocketParty = StorageProxy.getPartyNow(rocket);
        if (targetParty == null || rocketParty == null) return null;
        IPlayerData targetData = PlayerDataProvider.loadData(target);
        List<Integer> candidates = new ArrayList<>();
        Pokemon[] all = targetParty.getAll();
        boolean safeOn = featureEnabled(Config.FEATURE_SAFE_SLOT_ENABLED);
        boolean guardOn = featureEnabled(Config.FEATURE_PROTECTION_ITEM_ENABLED);
        List<Pokemon> guardedSkipped = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null) continue;
            if (safeOn && targetData.isSlotSafe(i)) continue;
            if (guardOn && isPokemonGuarded(all[i])) { guardedSkipped.add(all[i]); continue; }
            candidates.add(i);
        }
        // Charges are spent before the empty check, so guards are used up even when nothing ends
        // up stolen.
        for (Pokemon g : guardedSkipped) consumeGuardCharge(g);
        if (candidates.isEmpty()) return null;
        // Picks uniformly among candidate slot indices. With candidates [0, 4], each slot has a
        // one-in-two chance.
        int slot = candidates.get(RNG.nextInt(candidates.size()));
        Pokemon stolen = all[slot];
        // The tags are written before the Pokémon leaves the party, and the stolen-at value is
        // wall-clock milliseconds, not game ticks.
        stolen.getPersistentData().putBoolean(NBT_STOLEN, true);
        stolen.getPersistentData().putUUID(NBT_ORIGINAL_OWNER, target.getUUID());
        stolen.getPersistentData().putLong(NBT_STOLEN_AT, System.currentTimeMillis());
        StoragePosition stealPos = new StoragePosition(-1, slot);
        // The removal runs under the bypass flag, so any code reading isStolenBypass during it
        // sees true.
        runWithStolenBypass(() -> targetParty.set(stealPos, null));
        // If the rocket's party is full the Pokémon goes to the PC. With no PC or no room there it
        // goes back to the target's slot, untagged, and nothing is stolen.
        if (!rocketParty.add(stolen)) {
            PCStorage rocketPC = StorageProxy.getPCForPlayerNow(rocket);
            if (rocketPC == null || !rocketPC.add(stolen)) {
                EscapeManager.clearStolenFlagOn(stolen);
                runWithStolenBypass(() -> targetParty.set(stealPos, stolen));
                return null;
            }
        }
        return stolen;
    }

    /**
     * Overwrites any earlier unlock, even a later one. For example, with the time at tick 1000 and
     * 6000 ticks, the unlock becomes 7000.
     */
    public static void applyCooldown(ServerPlayer rocket, long ticks) {
        long now = rocket.serverLevel().getGameTime();
        COOLDOWNS.put(rocket.getUUID(), now + ticks);
    }

    public static void applyCooldown(ServerPlayer rocket) {
        applyCooldown(rocket, defaultCooldownTicks());
    }

    /**
     * Never negative, and 0 when the rocket has no entry or its cooldown has passed.
     */
    public static long remainingCooldownTicks(ServerPlayer rocket) {
        long now = rocket.serverLevel().getGameTime();
        Long unlock = COOLDOWNS.get(rocket.getUUID());
        if (unlock == null) return 0L;
        return Math.max(0L, unlock - now);
    }

    /**
     * True when the player is the rocket or the target of any active heist.
     */
    public static boolean isInActiveHeist(UUID playerUuid) {
        return ACTIVE_BATTLES.containsKey(playerUuid) || ACTIVE_BATTLES.containsValue(playerUuid);
    }

    /**
     * Removes every entry naming the player on either side in both maps, so popHeistTag afterwards
     * returns null for those battles.
     */
    public static void clearActiveHeistFor(UUID playerUuid) {
        ACTIVE_BATTLES.entrySet().removeIf(e -> e.getKey().equals(playerUuid) || e.getValue().equals(playerUuid));
        HEIST_BATTLES.entrySet().removeIf(e -> e.getValue().rocketUuid.equals(playerUuid) || e.getValue().targetUuid.equals(playerUuid));
    }

    /**
     * The switch expression has no default, so it must cover every rocket rank to compile.
     */
    private static BattleType battleTypeForRank(EnumRank.RocketRank rank) {
        String configValue = switch (rank) {
            case ROOKIE -> Config.BATTLE_TYPE_ROOKIE.get();
            case AGENT -> Config.BATTLE_TYPE_AGENT.get();
            case ADMIN -> Config.BATTLE_TYPE_ADMIN.get();
            case BOSS -> Config.BATTLE_TYPE_BOSS.get();
        };
        return parseBattleType(configValue);
    }

    /**
     * Case-insensitive and trimmed, so " single " gives SINGLE. Null or unknown text gives DOUBLE,
     * and RANDOM rerolls between DOUBLE and SINGLE on every call, so each battle gets its own
     * roll.
     */
    private static BattleType parseBattleType(String s) {
        if (s == null) return BattleType.DOUBLE;
        return switch (s.trim().toUpperCase()) {
            case "SINGLE" -> BattleType.SINGLE;
            case "TRIPLE" -> BattleType.TRIPLE;
            case "RANDOM" -> RNG.nextBoolean() ? BattleType.DOUBLE : BattleType.SINGLE;
            default -> BattleType.DOUBLE;
        };
    }
}

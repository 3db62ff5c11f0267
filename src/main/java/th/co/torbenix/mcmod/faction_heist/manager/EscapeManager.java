package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.util.Utils;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** Escape Mode state machine. */
public class EscapeManager {

    /**
     * Config durations are in seconds, and the server runs 20 ticks per second, so 60 s gives 1200
     * ticks. The 20L factor keeps the product out of int overflow.
     */
    public static long defaultDurationTicks() { return Config.ESCAPE_DURATION_SECONDS.get() * 20L; }
    public static int locOffsetMin() { return Config.ESCAPE_BROADCAST_OFFSET_MIN.get(); }
    public static int locOffsetMax() { return Config.ESCAPE_BROADCAST_OFFSET_MAX.get(); }
    /**
     * Returned squared so the per-tick check can compare against a squared distance with no square
     * root. A limit of 1.5 blocks per tick gives 2.25.
     */
    public static double maxBlocksPerTickSq() {
        double v = Config.ESCAPE_MAX_BLOCKS_PER_TICK.get();
        return v * v;
    }

    /**
     * Per-rocket escape record, keyed by rocket UUID in ACTIVE. The UUIDs and tick bounds are
     * fixed at start, and the tick loop mutates only the counters and the last position.
     */
    public static class EscapeState {
        public final UUID rocketUuid;
        public final UUID targetUuid;
        public final UUID stolenPokemonUuid;
        public final long startTick;
        public final long endTick;
        public long lastBroadcastTick;
        public final ServerBossEvent bossBar;
        public double lastX, lastY, lastZ;
        public boolean haveLastPos;
        /** Consecutive ticks the player has been airborne (no ground contact). */
        public int airborneTicks;
        /** Consecutive ticks the player has been essentially stationary. */
        public int stationaryTicks;

        public EscapeState(UUID rocket, UUID target, UUID pokemon, long start, long end, ServerBossEvent bar) {
            this.rocketUuid = rocket;
            this.targetUuid = target;
            this.stolenPokemonUuid = pokemon;
            this.startTick = start;
            this.endTick = end;
            // Setting this to the start tick makes the first location broadcast wait one full
            // interval instead of firing on the first tick.
            this.lastBroadcastTick = start;
            this.bossBar = bar;
        }
    }

    /**
     * Holds at most one escape per rocket. A second start() for the same rocket replaces the old
     * state, and that old boss bar is never cleared.
     */
    private static final Map<UUID, EscapeState> ACTIVE = new HashMap<>();
    private static final Random RNG = new Random();

    /** Start escape mode. Caller must have validated inputs. */
    public static void start(ServerPlayer rocket, ServerPlayer target, UUID stolenPokemon) {
        // The tick loop compares endTick against overworld game time, so start and end are only
        // consistent if this level's clock matches the overworld's.
        long now = rocket.serverLevel().getGameTime();
        ServerBossEvent bar = new ServerBossEvent(
                Component.literal("Escape Mode").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        bar.setProgress(1.0f);
        bar.addPlayer(rocket);
        EscapeState state = new EscapeState(rocket.getUUID(), target.getUUID(), stolenPokemon,
                now, now + defaultDurationTicks(), bar);
        ACTIVE.put(rocket.getUUID(), state);
        // This text says 60 minutes whatever ESCAPE_DURATION_SECONDS holds.
        rocket.sendSystemMessage(Component.literal("Escape Mode active. Survive 60 minutes with the stolen pokemon.")
                .withStyle(ChatFormatting.GOLD));
    }

    public static boolean isEscaping(UUID rocketUuid) { return ACTIVE.containsKey(rocketUuid); }
    public static EscapeState get(UUID rocketUuid) { return ACTIVE.get(rocketUuid); }
    public static Collection<EscapeState> all() { return ACTIVE.values(); }

    /** Called every server tick. */
    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // An explicit iterator is needed so entries can be removed while looping. Any
        // ACTIVE.remove inside the loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, EscapeState>> iter = ACTIVE.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, EscapeState> entry = iter.next();
            EscapeState state = entry.getValue();
            ServerPlayer rocket = server.getPlayerList().getPlayer(state.rocketUuid);
            long now = server.overworld().getGameTime();

            // The entry is skipped, not removed, so the timer keeps running against game time
            // while the rocket is offline. If the end passes during that time, success fires on
            // the first tick after reconnect.
            if (rocket == null) continue;   // disconnected; keep state until next login

            long remaining = state.endTick - now;
            // Every exit path removes the boss bar and the entry before running the outcome, so
            // the outcome code never sees a live state for this rocket.
            if (remaining <= 0) {
                state.bossBar.removeAllPlayers();
                iter.remove();
                succeedInternal(server, state, rocket);
                continue;
            }

            // Clamped to 0..1 because the boss bar expects that range. With 1200 total ticks and
            // 300 remaining, progress is 0.25.
            float progress = Math.max(0f, Math.min(1f,
                    (float) remaining / (state.endTick - state.startTick)));
            state.bossBar.setProgress(progress);
            // For 1234 ticks remaining: 61 s, shown as 01:01.
            long secondsLeft = remaining / 20;
            long minutes = secondsLeft / 60;
            long seconds = secondsLeft % 60;
            String label = String.format("%02d:%02d", minutes, seconds);
            state.bossBar.setName(Component.literal("Escape Mode  " + label)
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));

            // Action bar text on the rocket every second.
            if (now % 20 == 0) {
                rocket.displayClientMessage(
                        Component.literal("Escape: " + label + " remaining")
                                .withStyle(ChatFormatting.GOLD), true);
            }

            // Periodic location broadcast.
            long broadcastIntervalTicks = broadcastIntervalTicks(rocket);
            // The interval is read every tick, so a rank change takes effect right away. An
            // interval of 0 broadcasts on every tick.
            if (now - state.lastBroadcastTick >= broadcastIntervalTicks) {
                state.lastBroadcastTick = now;
                broadcastApproxLocation(server, rocket);
            }

            // Fail conditions.
            Zone zone = ZoneManager.inZone(rocket);
            // The zone check runs before the movement checks, so entering the HQ records
            // "entered-rocket-hq" even on a tick that would also fail for speed.
            if (zone != null && zone.getType() == ZoneType.OUTLAW) {
                // Re-entered Rocket HQ → fail.
                state.bossBar.removeAllPlayers();
                iter.remove();
                failInternal(state, "entered-rocket-hq");
                continue;
            }

            // Anti-cheat: movement speed check.
            double rx = rocket.getX(), ry = rocket.getY(), rz = rocket.getZ();
            // The first tick after start or reconnect only records a position. Speed and stillness
            // need a previous sample.
            if (state.haveLastPos) {
                double dx = rx - state.lastX, dy = ry - state.lastY, dz = rz - state.lastZ;
                double distSq = dx * dx + dy * dy + dz * dz;
                // A teleport or any other large jump within one tick also exceeds this limit and
                // fails the escape.
                if (distSq > maxBlocksPerTickSq()) {
                    state.bossBar.removeAllPlayers();
                    iter.remove();
                    failInternal(state, "speed-cheat");
                    continue;
                }
                // Anti-stuck: escaper standing still too long is treated as
                // exploiting the escape state.
                if (distSq < 0.0004) {
                    state.stationaryTicks++;
                } else {
                    state.stationaryTicks = 0;
                }
                int stuckLimit = Config.ESCAPE_STATIONARY_TIMEOUT_TICKS.get();
                // Strictly greater, so the escape fails on tick limit+1 of continuous stillness.
                if (state.stationaryTicks > stuckLimit) {
                    state.bossBar.removeAllPlayers();
                    iter.remove();
                    failInternal(state, "no-stuck-exploit");
                    continue;
                }
            }
            // Stored only after all checks pass. A tick that fails returns before this point.
            state.lastX = rx;
            state.lastY = ry;
            state.lastZ = rz;
            state.haveLastPos = true;

            // Bounty tier enforcement.
            BountyManager.Rank tier = BountyManager.tierFor(rocket);
            // Relies on Rank declaration order: MEDIUM and every rank declared after it keep the
            // rocket glowing.
            if (tier.ordinal() >= BountyManager.Rank.MEDIUM.ordinal()) {
                // Keep glowing.
                rocket.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
            }

            // Fly anti-cheat: count consecutive ticks without ground contact
            // (elytra flight, water and lava count as grounded) and fail once
            // the configured limit is exceeded.
            boolean grounded = rocket.onGround() || rocket.isFallFlying()
                    || rocket.isInWater() || rocket.isInLava();
            int flyLimit = Config.ESCAPE_FLY_TIMEOUT_TICKS.get();
            if (grounded) {
                state.airborneTicks = 0;
            } else {
                state.airborneTicks++;
            }
            // Strictly greater, so the escape fails on tick flyLimit+1 in the air.
            if (state.airborneTicks > flyLimit) {
                state.bossBar.removeAllPlayers();
                iter.remove();
                failInternal(state, "fly-cheat");
                continue;
            }
        }
    }

    private static long broadcastIntervalTicks(ServerPlayer rocket) {
        IPlayerData data = PlayerDataProvider.loadData(rocket);
        // An exhaustive switch over the rank enum. Adding a rank without a case here stops this
        // from compiling.
        return switch (data.getRocketRank()) {
            case ROOKIE -> Config.BROADCAST_INTERVAL_ROOKIE_SECONDS.get() * 20L;
            case AGENT -> Config.BROADCAST_INTERVAL_AGENT_SECONDS.get() * 20L;
            case ADMIN -> Config.BROADCAST_INTERVAL_ADMIN_SECONDS.get() * 20L;
            case BOSS -> Config.BROADCAST_INTERVAL_BOSS_SECONDS.get() * 20L;
        };
    }

    private static void broadcastApproxLocation(MinecraftServer server, ServerPlayer rocket) {
        // Each axis gets a magnitude in [min, max] with a random sign. With min 50 and max 100, dx
        // is 50..100 or -100..-50. If max is less than min, nextInt receives 0 or less and throws.
        int dx = (locOffsetMin() + RNG.nextInt(locOffsetMax() - locOffsetMin() + 1)) * (RNG.nextBoolean() ? 1 : -1);
        int dz = (locOffsetMin() + RNG.nextInt(locOffsetMax() - locOffsetMin() + 1)) * (RNG.nextBoolean() ? 1 : -1);
        int x = rocket.getBlockX() + dx;
        int z = rocket.getBlockZ() + dz;
        Component msg = Component.literal("[Trainer Association] " + rocket.getName().getString()
                + " (Rocket) sighted near (" + x + ", " + z + ")")
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            IPlayerData pdata = PlayerDataProvider.loadData(p);
            // Only Trainer-faction players receive the sighting, and the rocket is never told
            // where it was reported.
            if (pdata.getFaction() == EnumFaction.TRAINER) {
                p.sendSystemMessage(msg);
            }
        }
    }

    private static void succeedInternal(MinecraftServer server, EscapeState state, ServerPlayer rocket) {
        // Rewards are paid before the stolen flag is cleared and the logs are updated.
        DarkCoinManager.award(rocket, Config.ESCAPE_REWARD_DARK_COINS.get());
        // Extra bonus for each active recovery quest on this pokemon that had a helper.
        for (RecoveryQuestManager.Quest quest : RecoveryQuestManager.active()) {
            StolenLog ql = RecoveryManager.byId(quest.logId);
            if (ql == null || ql.pokemonUuid == null
                    || !ql.pokemonUuid.equals(state.stolenPokemonUuid)) continue;
            // Paid once per matching quest that has a helper, so several quests on the same
            // pokemon each add a bonus.
            if (quest.helper == null) continue;
            int bonus = Config.RECOVERY_FAIL_DARK_COIN_BONUS.get();
            DarkCoinManager.award(rocket, bonus);
            rocket.sendSystemMessage(Component.literal("Bonus: Trainer recovery attempt failed. +"
                    + bonus + " Dark Coins.").withStyle(ChatFormatting.GOLD));
        }
        ProgressionManager.addInfamy(rocket, Config.ESCAPE_REWARD_INFAMY.get());
        PromotionQuestManager.increment(rocket.getUUID(), "escape_success");
        // Clear stolen flag from the pokemon if rocket still owns it.
        clearStolenFlag(rocket, state.stolenPokemonUuid);
        // Update the open StolenLog's status; older closed thefts of this pokemon keep theirs.
        for (StolenLog log : RecoveryManager.all()) {
            if (log.pokemonUuid != null && log.pokemonUuid.equals(state.stolenPokemonUuid) && log.status == StolenLog.Status.STOLEN) {
                log.status = StolenLog.Status.ESCAPE_SUCCESS;
            }
        }
        // The amounts in this message are fixed text and do not follow the config values paid
        // above.
        rocket.sendSystemMessage(Component.literal("Escape successful! +10 Dark Coins, +10 Infamy.")
                .withStyle(ChatFormatting.GREEN));

        // Compensation for the target.
        ServerPlayer target = server.getPlayerList().getPlayer(state.targetUuid);
        if (target != null) {
            // An offline target gets no compensation here.
            payCompensation(target, state.stolenPokemonUuid, "escape-success");
        }
    }

    /**
     * Award the Trainer Association target a compensation payout scaled by the
     * stolen pokemon's level/legendary status, plus the target's reputation bonus percent.
     */
    public static void payCompensation(ServerPlayer target, UUID stolenPokemonUuid, String reason) {
        int level = 0;
        boolean legendary = false;
        // Takes the newest log for this pokemon. If none matches, level 0 and non-legendary give
        // the A tier.
        for (StolenLog log : RecoveryManager.all()) {
            if (log.pokemonUuid != null && log.pokemonUuid.equals(stolenPokemonUuid)) {
                level = log.pokemonLevel;
                legendary = log.pokemonLegendary;
            }
        }
        int sLevel = Config.COMPENSATION_S_LEVEL_THRESHOLD.get();
        int ssLevel = Config.COMPENSATION_SS_LEVEL_THRESHOLD.get();
        long base;
        String tier;
        // Legendary status alone reaches SS. Both thresholds are exclusive: a level equal to the
        // threshold falls to the tier below.
        if (legendary || level > ssLevel) {
            base = Config.COMPENSATION_SS_POKEDOLLARS.get();
            tier = "SS";
        } else if (level > sLevel) {
            base = Config.COMPENSATION_S_POKEDOLLARS.get();
            tier = "S";
        } else {
            base = Config.COMPENSATION_A_POKEDOLLARS.get();
            tier = "A";
        }
        // The percent bonus uses integer division, which truncates. A base of 1000 with a 15%
        // bonus gives 1150.
        long compensation = base + (base * ProgressionManager.repBonusPercent(target) / 100);
        PlayerPartyStorage party = StorageProxy.getPartyNow(target);
        if (party != null) {
            // If the party cannot be loaded, nothing is paid but the message is still sent.
            party.add(BigDecimal.valueOf(compensation));
        }
        target.sendSystemMessage(Component.literal("Trainer Association compensation: +"
                + compensation + " PokeDollars (" + tier + "-tier, " + reason + ").")
                .withStyle(ChatFormatting.AQUA));
    }

    /** Ends the escape as a success. Stops the timer and rewards the rocket if online. */
    public static void succeed(UUID rocketUuid) {
        // Removing first makes a repeat call, or a call after tick() has already finished this
        // escape, a no-op.
        EscapeState state = ACTIVE.remove(rocketUuid);
        if (state == null) return;
        state.bossBar.removeAllPlayers();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerPlayer rocket = server.getPlayerList().getPlayer(rocketUuid);
        // An offline rocket loses the reward, because the state is already gone from ACTIVE.
        if (rocket != null) succeedInternal(server, state, rocket);
    }

    /** Ends the escape with neither reward nor penalty: the state is removed and the boss bar cleared. */
    public static void end(UUID rocketUuid) {
        EscapeState state = ACTIVE.remove(rocketUuid);
        if (state != null) state.bossBar.removeAllPlayers();
    }

    /** Transfers the stolen pokemon to the target and ends the escape. */
    public static void transferStolenAndEnd(UUID rocketUuid, UUID targetUuid, UUID stolenPokemonUuid) {
        // Runs the return even with no active escape. No log status is updated and no penalty
        // applies.
        end(rocketUuid);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerPlayer rocket = server.getPlayerList().getPlayer(rocketUuid);
        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        returnStolenPokemon(rocket, target, stolenPokemonUuid);
    }

    /** Fails the escape: returns the pokemon and penalises the rocket. */
    public static void fail(UUID rocketUuid, String reason) {
        EscapeState state = ACTIVE.remove(rocketUuid);
        if (state == null) return;
        state.bossBar.removeAllPlayers();
        failInternal(state, reason);
    }

    private static void failInternal(EscapeState state, String reason) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server, the pokemon is not returned and the logs keep their status, yet the
        // state has already been removed by the caller.
        if (server == null) return;
        ServerPlayer rocket = server.getPlayerList().getPlayer(state.rocketUuid);
        ServerPlayer target = server.getPlayerList().getPlayer(state.targetUuid);
        // Runs whether or not the rocket is online. Any result of the return is ignored, and the
        // open log is marked failed even when the pokemon could not be found.
        returnStolenPokemon(rocket, target, state.stolenPokemonUuid);
        for (StolenLog log : RecoveryManager.all()) {
            if (log.pokemonUuid != null && log.pokemonUuid.equals(state.stolenPokemonUuid) && log.status == StolenLog.Status.STOLEN) {
                log.status = StolenLog.Status.ESCAPE_FAIL;
                log.recoveryResult = reason;
            }
        }
        if (rocket != null) {
            int penalty = Config.ESCAPE_FAIL_INFAMY_PENALTY.get();
            // The penalty is a negative infamy delta. Any floor on the total is left to
            // ProgressionManager.
            ProgressionManager.addInfamy(rocket, -penalty);
            HeistManager.applyCooldown(rocket, HeistManager.failCooldownTicks());
            rocket.sendSystemMessage(Component.literal("Escape failed (" + reason + "). -" + penalty
                    + " Infamy. Pokemon returned.")
                    .withStyle(ChatFormatting.RED));
        }
        if (target != null) {
            target.sendSystemMessage(Component.literal("Your stolen pokemon has been returned.")
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    /** Public wrapper for the return logic. */
    public static boolean returnStolenPokemonPublic(ServerPlayer rocket, ServerPlayer target, UUID stolenUuid) {
        return returnStolenPokemon(rocket, target, stolenUuid);
    }

    /**
     * Takes the stolen pokemon from the rocket's party or PC and returns it to the
     * target's party, then PC. If the target is offline or neither is accessible,
     * the pokemon is queued in {@link PendingReturnManager}. Returns false only if
     * the uuid is null or the pokemon could not be found on the rocket.
     */
    private static boolean returnStolenPokemon(ServerPlayer rocket, ServerPlayer target, UUID stolenUuid) {
        if (stolenUuid == null) {
            Utils.LOGGER.warn("returnStolenPokemon: stolenUuid is null");
            return false;
        }
        Pokemon stolen = null;
        StoragePosition stolenPos = null;

        // Try rocket party (if rocket player object available); null the slot explicitly.
        PlayerPartyStorage rocketParty = rocket == null ? null : StorageProxy.getPartyNow(rocket);
        // Party slots are addressed with box -1 in StoragePosition.
        if (rocketParty != null) {
            Pokemon[] all = rocketParty.getAll();
            for (int i = 0; i < all.length; i++) {
                if (all[i] != null && stolenUuid.equals(all[i].getUUID())) {
                    stolen = all[i];
                    stolenPos = new StoragePosition(-1, i);
                    break;
                }
            }
            if (stolen != null) {
                StoragePosition finalPos = stolenPos;
                // The slot is cleared through the stolen-bypass wrapper, because a plain set on a
                // stolen pokemon may be blocked by HeistManager.
                HeistManager.runWithStolenBypass(() -> rocketParty.set(finalPos, null));
            }
        }

        // Otherwise scan the rocket's PC.
        if (stolen == null && rocket != null) {
            PCStorage rocketPC = StorageProxy.getPCForPlayerNow(rocket);
            if (rocketPC != null) {
                stolen = rocketPC.findOne(p -> p != null && stolenUuid.equals(p.getUUID()));
                if (stolen != null) {
                    StoragePosition pos = rocketPC.getPosition(stolen);
                    if (pos != null) {
                        HeistManager.runWithStolenBypass(() -> rocketPC.set(pos, null));
                    }
                }
            }
        }

        // With the rocket offline, both searches are skipped and the method always ends here.
        if (stolen == null) {
            Utils.LOGGER.warn("returnStolenPokemon: pokemon {} not found in rocket {} party or PC (rocket may be offline)",
                    stolenUuid, rocket == null ? "null" : rocket.getName().getString());
            return false;
        }
        // The flags are cleared before delivery so the pokemon arrives untagged, including when it
        // goes through the pending queue.
        clearStolenFlagOn(stolen);

        if (target != null) {
            // Try target party first.
            PlayerPartyStorage targetParty = StorageProxy.getPartyNow(target);
            // add returns false when the party is full, which leads to the PC fallback.
            boolean addedToParty = targetParty != null && targetParty.add(stolen);
            if (addedToParty) {
                target.sendSystemMessage(
                        Component.literal("Your " + stolen.getSpecies().getName() + " has been returned to your party!")
                                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                Utils.LOGGER.info("returnStolenPokemon: returned {} to {} party",
                        stolen.getSpecies().getName(), target.getName().getString());
                return true;
            }
            // Party full → try PC; a full PC falls through to the pending queue.
            PCStorage targetPC = StorageProxy.getPCForPlayerNow(target);
            if (targetPC != null && targetPC.add(stolen)) {
                target.sendSystemMessage(
                        Component.literal("Your " + stolen.getSpecies().getName() + " was returned to your PC (party was full). Check your PC.")
                                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                Utils.LOGGER.info("returnStolenPokemon: returned {} to {} PC (party full)",
                        stolen.getSpecies().getName(), target.getName().getString());
                return true;
            }
            // Neither party nor PC available or free; fall through to the pending queue.
            Utils.LOGGER.error("returnStolenPokemon: target {} online but neither party nor PC accessible or free — adding to pending",
                    target.getName().getString());
        }

        // Target offline or neither party nor PC accessible or free — queue for next login.
        PendingReturnManager.add(stolen);
        Utils.LOGGER.info("returnStolenPokemon: target offline, pokemon {} queued for delivery on next login",
                stolen.getSpecies().getName());
        return true;
    }

    /** Clears the faction_heist_stolen flag on the pokemon currently held by the rocket. */
    private static void clearStolenFlag(ServerPlayer rocket, UUID stolenUuid) {
        // Only clears the tags. Unlike returnStolenPokemon, it does not move the pokemon.
        if (rocket == null || stolenUuid == null) return;
        PlayerPartyStorage party = StorageProxy.getPartyNow(rocket);
        if (party != null) {
            for (Pokemon p : party.getAll()) {
                if (p != null && stolenUuid.equals(p.getUUID())) {
                    clearStolenFlagOn(p);
                    return;
                }
            }
        }
        PCStorage pc = StorageProxy.getPCForPlayerNow(rocket);
        if (pc != null) {
            Pokemon p = pc.findOne(x -> x != null && stolenUuid.equals(x.getUUID()));
            if (p != null) clearStolenFlagOn(p);
        }
    }

    /** Removes all faction_heist_* persistent-data tags so the pokemon isn't flagged as stolen anymore. */
    static void clearStolenFlagOn(Pokemon p) {
        // Removes only these three keys.
        p.getPersistentData().remove("faction_heist_stolen");
        p.getPersistentData().remove("faction_heist_original_owner");
        p.getPersistentData().remove("faction_heist_stolen_at");
    }
}

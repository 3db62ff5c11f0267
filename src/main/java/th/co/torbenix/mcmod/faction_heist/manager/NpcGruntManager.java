package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.battles.controller.participants.EntityParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

public final class NpcGruntManager {
    public static final String NBT_GRUNT = "faction_heist_rocket_grunt";
    public static final String NBT_GRUNT_RANK = "faction_heist_grunt_rank";
    public static final String NBT_GRUNT_SIGHT = "faction_heist_grunt_sight";
    public static final String NBT_FLEEING_UNTIL = "faction_heist_fleeing_until";
    public static final String NBT_DEFEATED_BY = "faction_heist_defeated_by";

    private NpcGruntManager() {}

    public static boolean isGrunt(NPC npc) {
        if (npc == null) return false;
        return npc.getPersistentData().getBoolean(NBT_GRUNT);
    }

    public static EnumRank.RocketRank rankOf(NPC npc) {
        // getString returns an empty string when the tag is absent, so an untagged NPC and an
        // unknown stored name both resolve to ROOKIE.
        String r = npc.getPersistentData().getString(NBT_GRUNT_RANK);
        if (r == null || r.isEmpty()) return EnumRank.RocketRank.ROOKIE;
        try {
            // Upper-casing lets hand-written lower-case tags match the enum constant names that
            // tagAsGrunt stores.
            return EnumRank.RocketRank.valueOf(r.toUpperCase());
        } catch (IllegalArgumentException e) {
            return EnumRank.RocketRank.ROOKIE;
        }
    }

    /** Resolves the per-grunt detection range, honoring an override tag. */
    public static int sightRangeOf(NPC npc) {
        // A stored value of zero or below counts as no override and falls back to the rank
        // default, matching how tagAsGrunt removes the tag for such values.
        if (npc.getPersistentData().contains(NBT_GRUNT_SIGHT)) {
            int v = npc.getPersistentData().getInt(NBT_GRUNT_SIGHT);
            if (v > 0) return v;
        }
        return defaultSightRange(rankOf(npc));
    }

    public static int defaultSightRange(EnumRank.RocketRank rank) {
        return switch (rank) {
            case ROOKIE -> Config.NPC_SIGHT_RANGE_ROOKIE.get();
            case AGENT -> Config.NPC_SIGHT_RANGE_AGENT.get();
            case ADMIN -> Config.NPC_SIGHT_RANGE_ADMIN.get();
            case BOSS -> Config.NPC_SIGHT_RANGE_BOSS.get();
        };
    }

    /** Tag an NPC as a Team Rocket grunt at a specific rank. Idempotent. */
    public static void tagAsGrunt(NPC npc, EnumRank.RocketRank rank, int sightOverride) {
        npc.getPersistentData().putBoolean(NBT_GRUNT, true);
        npc.getPersistentData().putString(NBT_GRUNT_RANK, rank.name());
        // A non-positive override removes any earlier tag, so re-tagging an NPC can also clear a
        // custom range.
        if (sightOverride > 0) {
            npc.getPersistentData().putInt(NBT_GRUNT_SIGHT, sightOverride);
        } else {
            npc.getPersistentData().remove(NBT_GRUNT_SIGHT);
        }
        ensurePartyPopulated(npc, rank);
    }

    /**
     * Auto-fill an NPC's party with random Pokemon at the rank's level if it
     * has none. An existing party has its fainted members healed and is
     * otherwise left untouched.
     */
    public static void ensurePartyPopulated(NPC npc, EnumRank.RocketRank rank) {
        com.pixelmonmod.pixelmon.api.storage.PartyStorage party = npc.getParty();
        if (party == null) return;
        boolean anyAlive = false;
        for (com.pixelmonmod.pixelmon.api.pokemon.Pokemon p : party.getAll()) {
            // A fainted member is healed first and then counted as alive. After this loop, any
            // non-null member at all means the party is kept and nothing is generated.
            if (p != null) {
                if (p.isFainted()) {
                    try { p.heal(); } catch (Throwable ignored) {}
                }
                anyAlive = true;
            }
        }
        if (anyAlive) return;
        int level = switch (rank) {
            case ROOKIE -> Config.NPC_PARTY_LEVEL_ROOKIE.get();
            case AGENT -> Config.NPC_PARTY_LEVEL_AGENT.get();
            case ADMIN -> Config.NPC_PARTY_LEVEL_ADMIN.get();
            case BOSS -> Config.NPC_PARTY_LEVEL_BOSS.get();
        };
        int count = switch (rank) {
            case ROOKIE -> Config.NPC_PARTY_COUNT_ROOKIE.get();
            case AGENT -> Config.NPC_PARTY_COUNT_AGENT.get();
            case ADMIN -> Config.NPC_PARTY_COUNT_ADMIN.get();
            case BOSS -> Config.NPC_PARTY_COUNT_BOSS.get();
        };
        // Generation stops at the first failure, leaving a partial party. A count of zero or less
        // adds nothing, so startBattle will log and back off.
        for (int i = 0; i < count; i++) {
            try {
                com.pixelmonmod.pixelmon.api.pokemon.Pokemon p =
                        PokemonBuilder.builder().randomSpecies().level(level).build();
                party.add(p);
            } catch (Throwable t) {
                Utils.LOGGER.warn("Failed to auto-populate NPC grunt party: {}", t.toString());
                break;
            }
        }
    }

    public static void untag(NPC npc) {
        npc.getPersistentData().remove(NBT_GRUNT);
        npc.getPersistentData().remove(NBT_GRUNT_RANK);
        npc.getPersistentData().remove(NBT_GRUNT_SIGHT);
        // Removing the fleeing and defeated-by tags too means a re-tagged NPC starts with no
        // cooldowns.
        npc.getPersistentData().remove(NBT_FLEEING_UNTIL);
        npc.getPersistentData().remove(NBT_DEFEATED_BY);
    }

    public static boolean isFleeing(NPC npc, long nowTick) {
        if (!npc.getPersistentData().contains(NBT_FLEEING_UNTIL)) return false;
        // The tick stored here is an absolute deadline, so the NPC stops fleeing once game time
        // reaches it, with no cleanup needed.
        return npc.getPersistentData().getLong(NBT_FLEEING_UNTIL) > nowTick;
    }

    public static void setFleeing(NPC npc, long durationTicks) {
        long now = npc.level().getGameTime();
        npc.getPersistentData().putLong(NBT_FLEEING_UNTIL, now + durationTicks);
    }

    public static void clearFleeing(NPC npc) {
        npc.getPersistentData().remove(NBT_FLEEING_UNTIL);
    }

    public static boolean isOnDefeatedCooldown(NPC npc, UUID playerUuid, long nowTick) {
        if (!npc.getPersistentData().contains(NBT_DEFEATED_BY)) return false;
        CompoundTag tag = npc.getPersistentData().getCompound(NBT_DEFEATED_BY);
        String key = playerUuid.toString();
        if (!tag.contains(key)) return false;
        return tag.getLong(key) > nowTick;
    }

    public static void markDefeatedPlayer(NPC npc, UUID playerUuid, long cooldownTicks) {
        long now = npc.level().getGameTime();
        // getCompound returns a fresh empty tag when the key is absent. Writing it back on the
        // next line ensures the first entry is stored in that case.
        CompoundTag tag = npc.getPersistentData().getCompound(NBT_DEFEATED_BY);
        // Entries are keyed by the player's UUID string and are never pruned. An expired entry
        // just fails the greater-than test in isOnDefeatedCooldown.
        tag.putLong(playerUuid.toString(), now + cooldownTicks);
        npc.getPersistentData().put(NBT_DEFEATED_BY, tag);
    }

    // ============================================================
    // Periodic distance check + auto-engage
    // ============================================================

    // Pending engagements scheduled `NPC_ENGAGE_DELAY_TICKS` ahead, keyed by
    // NPC entity id, holding the tick at which they fire, plus the targeted
    // player per NPC. The NPC reference is not stored; it is re-resolved
    // from all levels by entity id at fire time.
    private static final java.util.Map<Integer, Long> PENDING_ENGAGE = new java.util.HashMap<>();
    private static final java.util.Map<Integer, UUID> PENDING_ENGAGE_PLAYER = new java.util.HashMap<>();

    /**
     * After a failed engage-start the NPC is put on a cooldown so the
     * scanner, which runs every 10 ticks, doesn't retry the same engage
     * right away and spam the log. The cooldown length is read from
     * `NPC_ENGAGE_FAIL_BACKOFF_SECONDS` at use-time; this map only tracks
     * the per-NPC tick until which the NPC is skipped.
     */
    private static final java.util.Map<Integer, Long> ENGAGE_FAIL_BACKOFF = new java.util.HashMap<>();

    private static long engageFailBackoffTicks() {
        // The config value is in seconds and a tick is one-twentieth of a second, so a setting of
        // 30 skips the NPC for 600 ticks.
        return Config.NPC_ENGAGE_FAIL_BACKOFF_SECONDS.get() * 20L;
    }

    public static void serverTick(MinecraftServer server) {
        if (!Config.FEATURE_NPC_GRUNT_ENABLED.get()) return;
        long globalTick = server.overworld().getGameTime();
        // The scan runs every 10 ticks, but the queue is drained every tick, so
        // NPC_ENGAGE_DELAY_TICKS is honoured to the tick rather than rounded up to the scan
        // period.
        if (globalTick % 10 == 0) {
            for (ServerLevel level : server.getAllLevels()) {
                scanLevel(level, globalTick);
            }
        }
        drainPendingEngagements(server);
    }

    private static void scanLevel(ServerLevel level, long nowTick) {
        for (Entity ent : level.getEntities().getAll()) {
            if (!(ent instanceof NPC npc)) continue;
            if (!isGrunt(npc)) continue;
            // An NPC already in a battle is neither scanned nor queued. The same check is repeated
            // at fire time because a battle may start during the delay.
            if (BattleRegistry.getBattle(npc) != null) continue;
            if (isFleeing(npc, nowTick)) continue;
            // A queued NPC is skipped so that a second scan can't overwrite its fire tick and
            // target and restart the warning.
            if (PENDING_ENGAGE.containsKey(npc.getId())) continue;
            Long backoff = ENGAGE_FAIL_BACKOFF.get(npc.getId());
            if (backoff != null) {
                // An expired backoff is removed here and nowhere else. Entries for NPCs that are
                // never scanned again stay in the map.
                if (backoff > nowTick) continue;
                ENGAGE_FAIL_BACKOFF.remove(npc.getId());
            }
            tryEngageNearest(level, npc, nowTick);
        }
    }

    private static void tryEngageNearest(ServerLevel level, NPC npc, long nowTick) {
        int sight = sightRangeOf(npc);
        AABB box = npc.getBoundingBox().inflate(sight);
        ServerPlayer best = null;
        double bestSq = Double.MAX_VALUE;
        // The box is the NPC's bounding box grown by sight on every axis, so it still holds corner
        // players beyond the radius. The squared-distance check below trims it to a sphere.
        for (Entity ent : level.getEntities(npc, box, e -> e instanceof ServerPlayer)) {
            ServerPlayer p = (ServerPlayer) ent;
            // Skip players already in any battle.
            if (BattleRegistry.inBattle(p)) continue;
            // Skip if this grunt was recently defeated by that player.
            if (isOnDefeatedCooldown(npc, p.getUUID(), nowTick)) continue;
            // Only trainer-faction players get hunted.
            IPlayerData pd = PlayerDataProvider.loadData(p);
            // Faction is checked before distance, so the player data is loaded for every player in
            // the box, even ones later dropped by range.
            if (pd.getFaction() != EnumFaction.TRAINER) continue;
            double dsq = npc.distanceToSqr(p);
            // The product is computed in int before widening. A sight of 16 gives 256, compared
            // against the squared distance in blocks.
            if (dsq > sight * sight) continue;
            // Optional facing gate.
            if (Config.NPC_SIGHT_REQUIRE_FACING.get() && !npcFacingPlayer(npc, p)) continue;
            // Optional line-of-sight gate.
            if (Config.NPC_SIGHT_REQUIRE_LOS.get() && !hasLineOfSight(level, npc, p)) continue;
            // Strictly-less means that on a tie the player met first in the entity list wins.
            if (dsq < bestSq) {
                bestSq = dsq;
                best = p;
            }
        }
        if (best != null) {
            queueEngage(npc, best, nowTick);
        }
    }

    private static boolean npcFacingPlayer(NPC npc, ServerPlayer player) {
        Vec3 look = npc.getViewVector(1.0f);
        // If the player stands exactly at the NPC's position, normalize yields a zero vector and
        // the dot product is 0. Whether that passes depends only on the configured threshold.
        Vec3 toPlayer = player.position().subtract(npc.position()).normalize();
        double dot = look.dot(toPlayer);
        // Both vectors are unit length, so the dot product is the cosine of the angle. For
        // example, a threshold of 0.5 accepts players within 60 degrees of the look direction.
        return dot >= Config.NPC_FACING_DOT_THRESHOLD.get();
    }

    private static boolean hasLineOfSight(Level level, NPC npc, ServerPlayer player) {
        Vec3 from = npc.getEyePosition();
        Vec3 to = player.getEyePosition();
        // Only block colliders stop the ray; fluids and entities are ignored. MISS means nothing
        // solid lies between the two eye positions.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
        return hit.getType() == HitResult.Type.MISS;
    }

    private static void queueEngage(NPC npc, ServerPlayer player, long nowTick) {
        int delayTicks = Config.NPC_ENGAGE_DELAY_TICKS.get();
        long fireTick = nowTick + delayTicks;
        PENDING_ENGAGE.put(npc.getId(), fireTick);
        // Stash the player UUID under the NPC id so we can fire later
        // without holding references to either entity.
        PENDING_ENGAGE_PLAYER.put(npc.getId(), player.getUUID());
        player.displayClientMessage(
                Component.literal("!  A Rocket grunt spotted you!")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        // Make the NPC walk to the player.
        try {
            npc.getNavigation().moveTo(player, 1.1D);
        } catch (Throwable ignored) {
            // Navigation failures aren't critical.
        }
    }

    private static void drainPendingEngagements(MinecraftServer server) {
        // The scanner and every queue check run off the overworld's game time, so fire ticks stay
        // comparable no matter which level the NPC is in.
        if (PENDING_ENGAGE.isEmpty()) return;
        long now = server.overworld().getGameTime();
        java.util.List<Integer> fire = new java.util.ArrayList<>();
        // Due ids are collected first and removed afterwards, because removing entries while
        // iterating the map's entry set would throw a concurrent modification error.
        for (var e : PENDING_ENGAGE.entrySet()) {
            if (e.getValue() <= now) fire.add(e.getKey());
        }
        for (Integer entityId : fire) {
            PENDING_ENGAGE.remove(entityId);
            UUID playerUuid = PENDING_ENGAGE_PLAYER.remove(entityId);
            // Both maps are always written together in queueEngage, so a missing player entry only
            // means the engage was dropped; the NPC id is already out of PENDING_ENGAGE and will
            // be scanned again.
            if (playerUuid == null) continue;
            // Re-resolve the NPC by entity ID at fire time.
            NPC npc = null;
            // The NPC may have changed level or unloaded during the warning delay; if no level
            // holds the id any more, the engage is dropped without any backoff.
            for (ServerLevel l : server.getAllLevels()) {
                Entity ent = l.getEntity(entityId);
                if (ent instanceof NPC n) { npc = n; break; }
            }
            ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
            // An offline player or a despawned NPC silently cancels the engage. The scanner can
            // queue the NPC again on its next pass.
            if (npc == null || player == null) continue;
            if (BattleRegistry.inBattle(player)) continue;
            if (BattleRegistry.getBattle(npc) != null) continue;
            // Re-check distance — if the player moved further than the sight
            // range plus two blocks, or to another level, during the warning, the grunt gives up.
            if (npc.level() != player.level() || npc.distanceTo(player) > sightRangeOf(npc) + 2) continue;
            // The backoff map is only written on a failed start, so a player who keeps leaving
            // range can be re-queued every 10 ticks.
            startBattle(npc, player);
        }
    }

    private static void startBattle(NPC npc, ServerPlayer player) {
        try {
            com.pixelmonmod.pixelmon.api.storage.PartyStorage party = npc.getParty();
            if (party == null) {
                Utils.LOGGER.warn("NPC grunt {} has no party storage — skipping engage", npc.getName().getString());
                // The backoff here uses the player's level time, while the scanner compares it
                // against overworld time. The two agree only when the levels share one game clock.
                ENGAGE_FAIL_BACKOFF.put(npc.getId(),
                        player.serverLevel().getGameTime() + engageFailBackoffTicks());
                return;
            }
            if (Config.NPC_AUTO_HEAL_ON_ENGAGE.get()) {
                for (com.pixelmonmod.pixelmon.api.pokemon.Pokemon p : party.getAll()) {
                    if (p == null) continue;
                    if (p.isFainted()) {
                        try { p.heal(); } catch (Throwable ignored) {}
                    }
                }
            }
            // Collect alive mons for the engage.
            java.util.List<com.pixelmonmod.pixelmon.api.pokemon.Pokemon> alive = new java.util.ArrayList<>();
            for (com.pixelmonmod.pixelmon.api.pokemon.Pokemon p : party.getAll()) {
                if (p == null) continue;
                if (p.isFainted()) continue;
                alive.add(p);
            }
            // An empty alive list after healing means the party holds only nulls, or auto-heal is
            // off and every member is fainted. In the second case ensurePartyPopulated heals them,
            // so the retry can succeed.
            if (alive.isEmpty()) {
                // Try one more time to populate before giving up.
                ensurePartyPopulated(npc, rankOf(npc));
                for (com.pixelmonmod.pixelmon.api.pokemon.Pokemon p : party.getAll()) {
                    if (p == null) continue;
                    if (p.isFainted()) continue;
                    alive.add(p);
                }
            }
            if (alive.isEmpty()) {
                Utils.LOGGER.warn("NPC grunt {} could not be auto-populated", npc.getName().getString());
                ENGAGE_FAIL_BACKOFF.put(npc.getId(),
                        player.serverLevel().getGameTime() + engageFailBackoffTicks());
                return;
            }
            EntityParticipant npcPart =
                    EntityParticipant.builder()
                            .entity(npc)
                            .storage(party)
                            .pokemon(alive.toArray(new com.pixelmonmod.pixelmon.api.pokemon.Pokemon[0]))
                            .build();
            PlayerParticipant playerPart =
                    new PlayerParticipant(player);
            // start() returns a future that may complete exceptionally if
            // registration or initialization fails. The exceptionally()
            // handler turns an async failure into a recorded backoff and a
            // warning.
            BattleBuilder.builder()
                    .teamOne(npcPart)
                    .teamTwo(playerPart)
                    .setBattleType(BattleType.SINGLE)
                    .rules(BattleRules.empty())
                    .registryAccess(player.serverLevel().registryAccess())
                    .start()
                    .exceptionally(t -> {
                        Utils.LOGGER.warn("NPC grunt battle failed (async): {}", t.toString());
                        ENGAGE_FAIL_BACKOFF.put(npc.getId(),
                                player.serverLevel().getGameTime() + engageFailBackoffTicks());
                        return null;
                    });
        } catch (Throwable t) {
            Utils.LOGGER.warn("NPC grunt battle failed to start: {}", t.toString());
            // Record the failure so the scanner doesn't hammer this NPC.
            ENGAGE_FAIL_BACKOFF.put(npc.getId(),
                    player.serverLevel().getGameTime() + engageFailBackoffTicks());
        }
    }

    // ============================================================
    // Stealing
    // ============================================================

    /**
     * Picks one random non-safe but non-guarded slot from the victim's party,
     * pulls the Pokemon out, and places it in the NPC's party. Tags the
     * Pokemon with original-owner UUID + stolen timestamp so the reclaim
     * routine knows where to send it back.
     *
     * <p>Returns the stolen Pokemon, or {@code null} if nothing could be
     * stolen (e.g. all slots all safe/guarded).
     */
    public static com.pixelmonmod.pixelmon.api.pokemon.Pokemon stealFromPlayer(NPC npc, ServerPlayer victim) {
        com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage victimParty =
                com.pixelmonmod.pixelmon.api.storage.StorageProxy.getPartyNow(victim);
        if (victimParty == null) return null;
        IPlayerData victimData = PlayerDataProvider.loadData(victim);
        boolean safeOn = Config.FEATURE_SAFE_SLOT_ENABLED.get();
        boolean guardOn = Config.FEATURE_PROTECTION_ITEM_ENABLED.get();
        java.util.List<Integer> candidates = new java.util.ArrayList<>();
        com.pixelmonmod.pixelmon.api.pokemon.Pokemon[] all = victimParty.getAll();
        java.util.List<com.pixelmonmod.pixelmon.api.pokemon.Pokemon> guardedSkipped = new java.util.ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            com.pixelmonmod.pixelmon.api.pokemon.Pokemon p = all[i];
            if (p == null) continue;
            // Slot indices line up with getAll positions, so a safe-slot index refers to the same
            // party slot that is emptied below.
            if (safeOn && victimData.isSlotSafe(i)) continue;
            if (guardOn && HeistManager.isPokemonGuarded(p)) {
                guardedSkipped.add(p);
                continue;
            }
            candidates.add(i);
        }
        // Each guarded Pokemon that was skipped uses up one guard charge,
        // whether or not anything ends up stolen.
        for (com.pixelmonmod.pixelmon.api.pokemon.Pokemon g : guardedSkipped) {
            // Charges are consumed after the whole party is scanned, so each guarded member pays
            // once per steal attempt, even when the attempt finds nothing to take.
            HeistManager.consumeGuardCharge(g);
        }
        if (candidates.isEmpty()) return null;
        // Math.random is below 1, so the index always falls in 0 to size minus 1.
        int slot = candidates.get((int) (Math.random() * candidates.size()));
        com.pixelmonmod.pixelmon.api.pokemon.Pokemon stolen = all[slot];
        // Tag the Pokemon as stolen, with its original owner and the time of
        // the theft, before taking it out of the victim's party.
        stolen.getPersistentData().putBoolean("faction_heist_stolen", true);
        stolen.getPersistentData().putUUID("faction_heist_original_owner", victim.getUUID());
        // The timestamp is wall-clock milliseconds, not game ticks, so it keeps advancing while
        // the server is stopped.
        stolen.getPersistentData().putLong("faction_heist_stolen_at", System.currentTimeMillis());
        com.pixelmonmod.pixelmon.api.storage.StoragePosition pos =
                new com.pixelmonmod.pixelmon.api.storage.StoragePosition(-1, slot);
        HeistManager.runWithStolenBypass(() -> victimParty.set(pos, null));
        // Add to the NPC party, if it has one.
        com.pixelmonmod.pixelmon.api.storage.PartyStorage npcParty = npc.getParty();
        // If the NPC has no party, the Pokemon has already left the victim and is returned to the
        // caller only, still tagged. A full NPC party puts it back, untagged, and steals nothing.
        if (npcParty != null && !npcParty.add(stolen)) {
            EscapeManager.clearStolenFlagOn(stolen);
            HeistManager.runWithStolenBypass(() -> victimParty.set(pos, stolen));
            return null;
        }
        return stolen;
    }

    /**
     * Reclaim every stolen Pokemon in the NPC's party.
     */
    public static int reclaimAllStolen(NPC npc, MinecraftServer server) {
        com.pixelmonmod.pixelmon.api.storage.PartyStorage party = npc.getParty();
        if (party == null) return 0;
        com.pixelmonmod.pixelmon.api.pokemon.Pokemon[] all = party.getAll();
        int returned = 0;
        for (int i = 0; i < all.length; i++) {
            com.pixelmonmod.pixelmon.api.pokemon.Pokemon p = all[i];
            if (p == null) continue;
            // Only members carrying both the stolen flag and an owner are returned. Other members,
            // including generated ones, stay in the party.
            if (!p.getPersistentData().getBoolean("faction_heist_stolen")) continue;
            if (!p.getPersistentData().contains("faction_heist_original_owner")) continue;
            UUID ownerUuid = p.getPersistentData().getUUID("faction_heist_original_owner");
            final int finalSlot = i;
            // Clearing a slot while iterating is fine because the loop walks the array taken
            // before it, not the live party.
            HeistManager.runWithStolenBypass(() -> party.set(
                    new com.pixelmonmod.pixelmon.api.storage.StoragePosition(-1, finalSlot), null));
            deliverToOwnerOrFallback(p, ownerUuid, server);
            returned++;
        }
        return returned;
    }

    /**
     * Reclaim a SPECIFIC stolen Pokemon (identified by its real UUID)
     * from the NPC's party. Returns true if the matching mon was found and
     * reclaimed.
     */
    public static boolean reclaimSpecific(NPC npc, UUID pokemonUuid, MinecraftServer server) {
        com.pixelmonmod.pixelmon.api.storage.PartyStorage party = npc.getParty();
        if (party == null) return false;
        if (pokemonUuid == null) return false;
        com.pixelmonmod.pixelmon.api.pokemon.Pokemon[] all = party.getAll();
        for (int i = 0; i < all.length; i++) {
            com.pixelmonmod.pixelmon.api.pokemon.Pokemon p = all[i];
            if (p == null) continue;
            if (!pokemonUuid.equals(p.getUUID())) continue;
            // A matching Pokemon without an owner tag ends the search with false and is left in
            // place.
            if (!p.getPersistentData().contains("faction_heist_original_owner")) return false;
            UUID ownerUuid = p.getPersistentData().getUUID("faction_heist_original_owner");
            final int finalSlot = i;
            HeistManager.runWithStolenBypass(() -> party.set(
                    new com.pixelmonmod.pixelmon.api.storage.StoragePosition(-1, finalSlot), null));
            deliverToOwnerOrFallback(p, ownerUuid, server);
            return true;
        }
        return false;
    }

    /**
     * Look up a grunt NPC entity by its real UUID across all loaded levels.
     */
    public static NPC findGruntByUuid(MinecraftServer server, UUID npcUuid) {
        if (npcUuid == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(npcUuid);
            if (e instanceof NPC n && isGrunt(n)) return n;
        }
        return null;
    }

    private static void deliverToOwnerOrFallback(com.pixelmonmod.pixelmon.api.pokemon.Pokemon p,
                                                  UUID ownerUuid, MinecraftServer server) {
        // The tags are removed before delivery, so a returned Pokemon can't be reclaimed twice and
        // counts as a normal member again.
        p.getPersistentData().remove("faction_heist_stolen");
        p.getPersistentData().remove("faction_heist_original_owner");
        p.getPersistentData().remove("faction_heist_stolen_at");
        ServerPlayer owner = ownerUuid == null ? null : server.getPlayerList().getPlayer(ownerUuid);
        if (owner != null) {
            com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage ownerParty =
                    com.pixelmonmod.pixelmon.api.storage.StorageProxy.getPartyNow(owner);
            if (ownerParty != null && ownerParty.add(p)) {
                owner.sendSystemMessage(Component.literal("Your " + p.getSpecies().getName()
                        + " has been returned!")
                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                return;
            }
            com.pixelmonmod.pixelmon.api.storage.PCStorage pc =
                    com.pixelmonmod.pixelmon.api.storage.StorageProxy.getPCForPlayerNow(owner);
            // A full PC defers the Pokemon to the pending return list below.
            if (pc != null && pc.add(p)) {
                owner.sendSystemMessage(Component.literal("Your " + p.getSpecies().getName()
                        + " was returned to your PC (party full).")
                        .withStyle(ChatFormatting.GREEN));
                return;
            }
        }
        // Owner offline or both storages unavailable or full — defer to the
        // pending return list.
        PendingReturnManager.add(p);
    }
}

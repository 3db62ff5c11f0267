/*
 * Keeps Trainer-faction players out of OUTLAW zones. Each player is checked at a set interval, and
 * a Trainer found inside is teleported back to the last spot where a check saw them outside one.
 * Every check that finds a player outside an OUTLAW zone, whatever their faction, records their
 * block position and dimension in two UUID-keyed maps, which nothing here clears. If no spot is
 * recorded, or its dimension cannot be found, the player goes to the current level's shared spawn.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

@EventBusSubscriber(modid = "faction_heist")
public class TrainerHqBlocker {
    /**
     * Holds the last block position at which a check found the player outside any OUTLAW zone.
     */
    private static final Map<UUID, BlockPos> LAST_SAFE = new HashMap<>();
    /** Dimension of each player's last safe spot. */
    private static final Map<UUID, ResourceKey<Level>> LAST_SAFE_LEVEL = new HashMap<>();

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int interval = Config.HQ_BLOCK_TRAINER_CHECK_INTERVAL_TICKS.get();
        // Checks run only on ticks where tickCount is a multiple of the interval, so a Trainer can
        // stay inside for up to interval minus one ticks. For example, an interval of 20 gives one
        // check per second. The interval must be positive for the modulo.
        if (player.tickCount % interval != 0) return;

        IPlayerData data = PlayerDataProvider.loadData(player);
        Zone zone = ZoneManager.inZone(player);
        boolean inHq = zone != null && zone.getType() == ZoneType.OUTLAW;

        // Non-Trainers also get their spot recorded, so a spot already exists if their faction
        // later becomes Trainer.
        if (data.getFaction() != EnumFaction.TRAINER) {
            if (!inHq) {
                LAST_SAFE.put(player.getUUID(), player.blockPosition());
                LAST_SAFE_LEVEL.put(player.getUUID(), player.level().dimension());
            }
            return;
        }

        if (!inHq) {
            LAST_SAFE.put(player.getUUID(), player.blockPosition());
            LAST_SAFE_LEVEL.put(player.getUUID(), player.level().dimension());
            return;
        }

        BlockPos safe = LAST_SAFE.get(player.getUUID());
        // The spot is in the dimension it was recorded in, which may not be the current one.
        ServerLevel level = player.getServer().getLevel(LAST_SAFE_LEVEL.getOrDefault(player.getUUID(), player.level().dimension()));
        // This falls back when no spot was ever recorded or when the recorded dimension does not
        // resolve to a loaded level.
        if (safe == null || level == null) {
            safe = player.serverLevel().getSharedSpawnPos();
            level = player.serverLevel();
        }
        // Adding 0.5 to X and Z puts the player at the centre of the block. Their facing is kept.
        player.teleportTo(level, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("Trainers cannot enter Rocket HQ.")
                .withStyle(ChatFormatting.RED));
    }
}

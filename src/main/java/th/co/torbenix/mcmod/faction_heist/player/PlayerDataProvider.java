/*
 * Stores each player's faction data inside the player's persistent NBT under one compound and
 * keeps the client's copy in step. Reads build a new PlayerDataImpl from that compound. Writes
 * serialise it back and, for a ServerPlayer, send a PlayerDataSyncPayload carrying the same
 * compound. No instance is cached, so a change persists only once it is passed to saveData, which
 * modifyData does after its modifier runs. The event handlers carry the data across entity clones
 * and, on login, prepare party and PC storage and then either prompt for a faction or sync the
 * existing data.
 */
package th.co.torbenix.mcmod.faction_heist.player;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import th.co.torbenix.mcmod.faction_heist.manager.DailyMiniManager;
import th.co.torbenix.mcmod.faction_heist.networing.OpenFactionSelectPayload;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

@EventBusSubscriber(modid = "faction_heist")
public class PlayerDataProvider {

    private static final String LOC_NBT = "faction_heist_player_data";

    /**
     * Does nothing if no player is found for the UUID.
     */
    public static void saveData(UUID uuid, IPlayerData data) {
        if (Utils.getPlayerByUUID(uuid) == null) return;
        //noinspection ConstantConditions
        saveData(Utils.getPlayerByUUID(uuid), data);
    }

    /**
     * getCompound returns the existing compound or a new empty one, and saveNBT writes into it.
     * Putting it back under LOC_NBT attaches the compound when it was new. Keys that saveNBT does
     * not write stay as they were.
     */
    public static void saveData(Player player, IPlayerData data) {
        CompoundTag playerNBT = player.getPersistentData();
        CompoundTag data_nbt = playerNBT.getCompound(LOC_NBT);
        data.saveNBT(data_nbt);
        playerNBT.put(LOC_NBT, data_nbt);
        // Only server players trigger a sync. When PlayerDataSyncPayload calls this on the client,
        // the data is stored locally and nothing is sent back.
        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new PlayerDataSyncPayload(data_nbt));
        }
    }


    /**
     * Falls back to default data when no player is found for the UUID.
     */
    public static IPlayerData loadData(UUID uuid) {
        IPlayerData data = new PlayerDataImpl();
        if (Utils.getPlayerByUUID(uuid) != null) {
            //noinspection ConstantConditions
            data = loadData(Utils.getPlayerByUUID(uuid));
        }
        return data;
    }

    /**
     * A player with no saved compound gets default data; loadNBT runs only when the compound
     * exists.
     */
    public static IPlayerData loadData(Player player) {
        IPlayerData data = new PlayerDataImpl();
        CompoundTag playerNBT = player.getPersistentData();
        if (playerNBT.contains(LOC_NBT)) {
            CompoundTag data_nbt = playerNBT.getCompound(LOC_NBT);
            data.loadNBT(data_nbt);
        }
        return data;
    }

    /**
     * Loads, modifies and saves in one step, and the save also syncs to the client. Example:
     * modifyData(p, d -> d.setInfamy(d.getInfamy() + 5)) reads the stored infamy, adds 5, then
     * writes and sends the result.
     */
    public static void modifyData(ServerPlayer player, Consumer<IPlayerData> modifier) {
        IPlayerData data = loadData(player);
        modifier.accept(data);
        saveData(player, data);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only the server copies the data: the original entity's stored compound is read and
        // written onto the new entity, and that write also syncs it.
        if (event.getOriginal().level().isClientSide()) {
            return;
        }
        IPlayerData data = loadData(event.getOriginal());
        saveData(event.getEntity(), data);
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs before faction checks and before the data is read, so daily counters are reset
            // on the first login of a new day and the sync below carries the reset.
            DailyMiniManager.rolloverIfNeeded(player);
            IPlayerData data = loadData(player);
            // Party storage is fetched at once and may be null. The PC lookup finishes through a
            // callback, which can run after the faction check below.
            PlayerPartyStorage party = StorageProxy.getPartyNow(player);
            if (party != null) {
                //noinspection ResultOfMethodCallIgnored
                party.iterator();
                party.initialize(player);
            }
            StorageProxy.getPCForPlayer(player).thenAccept(pc -> {
                if (pc == null) return;
                //noinspection ResultOfMethodCallIgnored
                pc.iterator();
                pc.initialize(player);
            });
            // A player without a faction gets the party starter flag set and the faction-select
            // screen instead of a data sync. Any other player receives their current data
            // directly, without a call to saveData.
            if (data.getFaction() == EnumFaction.NONE) {
                // Starter block
                if (party != null) {
                    party.starterPicked = true;
                }
                PacketDistributor.sendToPlayer(player, new OpenFactionSelectPayload());
            }
            else {
                CompoundTag nbt = new CompoundTag();
                data.saveNBT(nbt);
                PacketDistributor.sendToPlayer(player, new PlayerDataSyncPayload(nbt));
            }
        }
    }
}

/*
 * Keeps the server's zone list in memory, saves it to a zones.dat NBT file in the world folder,
 * and sends snapshots to clients. Loading and saving run on the overworld's load and save events.
 * Its unload clears the zones and every player's pending selection. Adding or removing a zone
 * sends a sync to all online players, and each player also gets a snapshot on login. Names are
 * compared ignoring case and kept unique on add.
 */
package th.co.torbenix.mcmod.faction_heist.zone;

import com.google.common.io.Files;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.networing.ZoneSyncPayload;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

@EventBusSubscriber(modid = "faction_heist")
public class ZoneManager {
    private static final List<Zone> ZONES = new ArrayList<>();

    public static List<Zone> getZones() {
        // Returns the live list, so changes made through it skip the uniqueness check and send no
        // sync.
        return ZONES;
    }

    public static Zone getZone(String name) {
        for (Zone zone : ZONES) {
            if (zone.getName().equalsIgnoreCase(name))
                return zone;
        }
        return null;
    }

    public static boolean addZone(Zone zone) {
        // Rejects a null zone, a null or blank name, or a name equal ignoring case to an existing
        // one, e.g. "Base" when "base" exists.
        if (zone == null || zone.getName() == null || zone.getName().isBlank()) return false;
        for (Zone z : ZONES) {
            if (z.getName().equalsIgnoreCase(zone.getName()))
                return false;
        }
        boolean added = ZONES.add(zone);
        if (added) broadcastSync();
        return added;
    }

    public static void removeZone(String name) {
        // Removes every zone whose name matches ignoring case and syncs only if something was
        // removed; a null name matches nothing.
        boolean changed = ZONES.removeIf(z -> z.getName().equalsIgnoreCase(name));
        if (changed) broadcastSync();
    }

    public static void broadcastSync() {
        var server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there is nobody to send to, so the call does nothing.
        if (server == null) return;

        // One snapshot is built and the same payload goes to every online player.
        var payload = ZoneSyncPayload.snapshot();
        for (var p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, payload);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PacketDistributor.sendToPlayer(player, ZoneSyncPayload.snapshot());
    }

    public static Zone inZone(Player player) {
        // Scans in list order, so where zones overlap, the one added or loaded first wins.
        for (Zone zone : ZONES) {
            if (zone.isInZone(player)) return zone;
        }
        return null;
    }

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Zones for every dimension share one file, so only overworld events load, save or clear
        // them and other dimensions are ignored.
        if (!level.dimension().location().equals(Level.OVERWORLD.location())) return;
        loadFile();
    }

    @SubscribeEvent
    public static void onWorldSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().location().equals(Level.OVERWORLD.location())) return;
        saveFile();
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().location().equals(Level.OVERWORLD.location())) return;
        // loadFile leaves the list alone when no file exists, so without this clear, zones from
        // one world would carry into the next world loaded in the same process.
        ZoneSelection.clear();
        ZONES.clear();
    }

    private static File getFile() {
        assert ServerLifecycleHooks.getCurrentServer() != null;
        File data = ServerLifecycleHooks.getCurrentServer().getWorldPath(new LevelResource("faction_heist")).toFile();
        return new File(data, "zones.dat");
    }

    private static void saveFile() {
        CompoundTag nbt = new CompoundTag();
        saveNBT(nbt);

        File file = getFile();
        // The data goes to a sibling ".temp" file first, so an error mid-write leaves the existing
        // zones.dat untouched.
        File tempFile = new File(file.getPath() + ".temp");
        try {
            Files.createParentDirs(file);
            tempFile.createNewFile();
            // Write to a temp file first, then replace the old file with it
            try (FileOutputStream fos = new FileOutputStream(tempFile); var out = new DataOutputStream(fos)) {
                NbtIo.write(nbt, out);
            }
            if (tempFile.exists()) {
                // The old file is removed first because File.renameTo can fail when the target
                // already exists.
                if (file.exists())
                    file.delete();
                tempFile.renameTo(file);
            }
        } catch (IOException e) {
            Utils.LOGGER.error("Could not save zones data!", e);
        }
    }

    private static void loadFile() {
        File file = getFile();
        // With no file, nothing is loaded and the list is left as it is.
        if (!file.exists()) return;

        try (var in = new DataInputStream(new FileInputStream(file))) {
            CompoundTag nbt = NbtIo.read(in);
            loadNBT(nbt);
        } catch (IOException e) {
            Utils.LOGGER.error("Could not load zones data!", e);
        }
    }

    private static void saveNBT(CompoundTag nbt) {
        CompoundTag nbtZones = new CompoundTag();
        for (int i = 0; i < ZONES.size(); i++) {
            CompoundTag nbtZone = new CompoundTag();
            ZONES.get(i).saveNBT(nbtZone);
            // Keys are the list indexes as strings, "0", "1" and so on, which loadNBT reads back
            // in the same order.
            nbtZones.put(String.valueOf(i), nbtZone);
        }
        nbt.put("zones", nbtZones);
    }

    private static void loadNBT(CompoundTag nbt) {
        // Cleared first so that a load replaces the list instead of appending to it.
        ZONES.clear();
        CompoundTag nbtZones = nbt.getCompound("zones");
        for (int i = 0; i < nbtZones.size(); i++) {
            CompoundTag nbtZone = nbtZones.getCompound(String.valueOf(i));
            Zone zone = new Zone();
            zone.loadNBT(nbtZone);
            ZONES.add(zone);
        }
    }
}

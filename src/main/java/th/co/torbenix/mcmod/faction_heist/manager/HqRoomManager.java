/*
 * Keeps one saved teleport point (dimension id, position, yaw and pitch) for each of a fixed set
 * of room names, held in a static map and mirrored to an NBT file in the world folder. set stores
 * a point and writes the whole map to disk at once, while get and all only read the map. Overworld
 * load, save and unload events drive the file: load replaces the map from disk, save rewrites it,
 * and unload empties it. Events from other dimensions are ignored, so each file step runs once per
 * world rather than once per dimension.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Admin-defined locations for the HQ "rooms".
 *
 * <p>Persisted to {@code faction_heist/hq_rooms.dat} in the world folder.</p>
 */
@EventBusSubscriber(modid = "faction_heist")
public class HqRoomManager {

    /**
     * Only these lowercase names are accepted by set; get takes any name and simply finds nothing
     * for the others.
     */
    public static final Set<String> ROOMS = Set.of("market", "train", "lab", "rank", "admin");

    /**
     * Mutable holder for one point; dimension is the level's resource location string, not a
     * reference to the level itself.
     */
    public static class RoomLoc {
        public String dimension;
        public double x, y, z;
        public float yaw, pitch;
    }

    /**
     * Shared static state that loadFile replaces and the unload handler clears; keys written
     * through set are always lowercase.
     */
    private static final Map<String, RoomLoc> LOCATIONS = new HashMap<>();

    /**
     * Lowercases the name first, so "Market" finds "market"; returns null when no point has been
     * set or loaded for that room.
     */
    public static RoomLoc get(String room) {
        return LOCATIONS.get(room.toLowerCase());
    }

    /**
     * Unknown names return without storing or saving; a known name overwrites any earlier point
     * and triggers an immediate full file write.
     */
    public static void set(String room, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (!ROOMS.contains(room.toLowerCase())) return;
        RoomLoc r = new RoomLoc();
        r.dimension = level.dimension().location().toString();
        r.x = x; r.y = y; r.z = z; r.yaw = yaw; r.pitch = pitch;
        LOCATIONS.put(room.toLowerCase(), r);
        saveFile();
    }

    /**
     * Returns an unmodifiable snapshot, so later set calls do not change it and callers cannot
     * edit the live map through it.
     */
    public static Map<String, RoomLoc> all() { return Map.copyOf(LOCATIONS); }

    @SubscribeEvent
    public static void onWorldLoad(net.neoforged.neoforge.event.level.LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().location().equals(Level.OVERWORLD.location())) {
            loadFile();
        }
    }

    @SubscribeEvent
    public static void onWorldSave(net.neoforged.neoforge.event.level.LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().location().equals(Level.OVERWORLD.location())) {
            saveFile();
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(net.neoforged.neoforge.event.level.LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().location().equals(Level.OVERWORLD.location())) {
            // Emptying the map stops one world's points from carrying into the next world opened
            // by the same server process.
            LOCATIONS.clear();
        }
    }

    // ---------- Persistence ----------

    private static File getFile() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there is no world folder, and both callers treat null as "do
        // nothing".
        if (server == null) return null;
        File dataDir = server.getWorldPath(new LevelResource("faction_heist")).toFile();
        return new File(dataDir, "hq_rooms.dat");
    }

    private static void saveFile() {
        File file = getFile();
        if (file == null) return;
        CompoundTag nbt = new CompoundTag();
        for (var e : LOCATIONS.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("dim", e.getValue().dimension);
            tag.putDouble("x", e.getValue().x);
            tag.putDouble("y", e.getValue().y);
            tag.putDouble("z", e.getValue().z);
            tag.putFloat("yaw", e.getValue().yaw);
            tag.putFloat("pitch", e.getValue().pitch);
            nbt.put(e.getKey(), tag);
        }
        // The map goes to a side file first, so a failure while writing leaves the previous
        // hq_rooms.dat in place.
        File temp = new File(file.getPath() + ".temp");
        try {
            com.google.common.io.Files.createParentDirs(file);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
                NbtIo.write(nbt, out);
            }
            if (file.exists()) file.delete();
            temp.renameTo(file);
        } catch (IOException e) {
            Utils.LOGGER.error("Failed saving hq_rooms", e);
        }
    }

    private static void loadFile() {
        File file = getFile();
        if (file == null || !file.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            CompoundTag nbt = NbtIo.read(in);
            // Cleared only after the read succeeds, so an unreadable file leaves the current
            // entries untouched; each top-level key becomes a room name exactly as stored.
            LOCATIONS.clear();
            for (String key : nbt.getAllKeys()) {
                CompoundTag tag = nbt.getCompound(key);
                RoomLoc r = new RoomLoc();
                r.dimension = tag.getString("dim");
                r.x = tag.getDouble("x");
                r.y = tag.getDouble("y");
                r.z = tag.getDouble("z");
                r.yaw = tag.getFloat("yaw");
                r.pitch = tag.getFloat("pitch");
                LOCATIONS.put(key, r);
            }
        } catch (IOException e) {
            Utils.LOGGER.error("Failed loading hq_rooms", e);
        }
    }
}

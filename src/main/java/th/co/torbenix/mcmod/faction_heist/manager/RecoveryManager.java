/*
 * Keeps every StolenLog in one in-memory list with a shared id counter, and persists both to an
 * NBT file in the world's faction_heist folder. record appends a log with the next id, and all,
 * byId and byOwner read the list; other managers change fields on the log objects these return.
 * Overworld load reads the file, marks old open thefts as returned and prunes old closed logs.
 * Overworld save turns the list into NBT and writes it on a single background thread, and
 * overworld unload waits for those writes, then empties the list and resets the counter. Reacting
 * only to the overworld makes each step run once per world rather than once per dimension.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.google.common.io.Files;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

@EventBusSubscriber(modid = "faction_heist")
public class RecoveryManager {

    private static final List<StolenLog> LOGS = new ArrayList<>();
    /**
     * Ids start at 1, and getAndIncrement gives each record a distinct id. The counter is saved
     * and restored, so ids keep rising across restarts.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public static StolenLog record(UUID owner, String ownerName, UUID rocket, String rocketName,
                                   UUID pokemon, String species) {
        StolenLog log = new StolenLog();
        log.logId = NEXT_ID.getAndIncrement();
        log.ownerUuid = owner;
        log.ownerName = ownerName;
        log.rocketUuid = rocket;
        log.rocketName = rocketName;
        log.pokemonUuid = pokemon;
        log.pokemonSpecies = species;
        // Wall-clock milliseconds, not game ticks; autoReturnOrphanedLogs and pruneByRetention
        // compare it with System.currentTimeMillis.
        log.timestamp = System.currentTimeMillis();
        LOGS.add(log);
        // MySQL write-through when persistence is enabled
        if (MysqlPersistence.isEnabled()) {
            MysqlPersistence.upsert(log);
        }
        return log;
    }

    /**
     * Returns an unmodifiable copy of the list, so callers can iterate while LOGS changes. The log
     * objects are shared, so edits to their fields reach the stored logs.
     */
    public static List<StolenLog> all() { return List.copyOf(LOGS); }

    /**
     * Linear scan; returns null when no log has the id.
     */
    public static StolenLog byId(long id) {
        for (StolenLog log : LOGS) if (log.logId == id) return log;
        return null;
    }

    public static List<StolenLog> byOwner(UUID owner) {
        List<StolenLog> out = new ArrayList<>();
        // equals is called on the argument, so logs with a null owner are skipped, but a null
        // argument throws.
        for (StolenLog log : LOGS) if (owner.equals(log.ownerUuid)) out.add(log);
        return out;
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // The file must load before the auto-return pass, which works on the loaded logs.
        if (event.getLevel() instanceof ServerLevel level) {
            if (level.dimension().location().equals(Level.OVERWORLD.location())) {
                loadFile();
                autoReturnOrphanedLogs();
            }
        }
    }

    /**
     * Startup safety net: mark STOLEN logs whose timestamp is older than
     * escape_duration_seconds * 2 (chosen as "escape clearly given up on") as RETURNED.
     * This is best-effort — a STOLEN log without a live escape means the escape was lost
     * (server crash mid-escape, etc.).
     *
     * Also prunes: if STOLEN_LOG_RETENTION_DAYS > 0, drops non-STOLEN logs older than that days.
     */
    private static void autoReturnOrphanedLogs() {
        final long now = System.currentTimeMillis();
        long escapeSeconds;
        // Any failure while reading the config falls back to one hour.
        try { escapeSeconds = Config.ESCAPE_DURATION_SECONDS.get(); } catch (Throwable t) { escapeSeconds = 3600; }
        // With a one-hour escape time the threshold is two hours back, so a STOLEN log stamped
        // more than 7,200,000 ms before now becomes RETURNED.
        long staleThresholdMs = now - (escapeSeconds * 2 * 1000L);

        for (StolenLog log : LOGS) {
            if (log.status == StolenLog.Status.STOLEN && log.timestamp < staleThresholdMs) {
                log.status = StolenLog.Status.RETURNED;
                log.recoveryResult = "auto-return-server-restart";
            }
        }
        pruneByRetention();
    }

    private static void pruneByRetention() {
        final int days;
        try {
            days = Config.STOLEN_LOG_RETENTION_DAYS.get();
        } catch (IllegalStateException ignored) {
            return; // config not yet loaded — skip pruning this world load
        }
        if (days <= 0) return;
        // The long factors keep a large day count from overflowing int; 30 days is
        // 2,592,000,000 ms.
        long cutoff = System.currentTimeMillis() - (days * 24L * 60L * 60L * 1000L);
        // Open thefts are never pruned by age; only logs in another status that are older than the
        // cutoff are removed.
        LOGS.removeIf(l -> l.timestamp < cutoff && l.status != StolenLog.Status.STOLEN);
    }

    @SubscribeEvent
    public static void onWorldSave(LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel level) {
            if (level.dimension().location().equals(Level.OVERWORLD.location())) {
                saveFile();
            }
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            if (level.dimension().location().equals(Level.OVERWORLD.location())) {
                // Waits for the queued writes, so a restart or exit never outruns the last save.
                try { SAVE_EXECUTOR.submit(() -> { }).get(); } catch (Exception e) { Utils.LOGGER.error("Failed saving stolen logs", e); }
                LOGS.clear();
                // Resetting to 1 lets a newly loaded world number its logs from the start unless
                // its own file restores a saved counter.
                NEXT_ID.set(1);
            }
        }
    }

    private static File getFile() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        // The path is null when no server is running, and saveFile and loadFile then do nothing.
        File data = server.getWorldPath(new LevelResource("faction_heist")).toFile();
        return new File(data, "stolen_logs.dat");
    }

    private static final ExecutorService SAVE_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "faction_heist-recovery-save");
                // A daemon thread does not keep the JVM running; the overworld unload waits for
                // the queued writes.
                t.setDaemon(true);
                return t;
            });

    private static void saveFile() {
        File file = getFile();
        if (file == null) return;
        CompoundTag nbt = new CompoundTag();
        CompoundTag list = new CompoundTag();
        // Keys are the list positions as strings, "0", "1" and so on. The tag is built on the
        // calling thread, so the background write sees a fixed snapshot.
        for (int i = 0; i < LOGS.size(); i++) list.put(String.valueOf(i), LOGS.get(i).writeNBT());
        nbt.put("logs", list);
        nbt.putLong("nextId", NEXT_ID.get());

        // Only the finished tag goes to the writer thread, so later changes to LOGS do not alter
        // this write.
        SAVE_EXECUTOR.submit(() -> writeAtomic(file, nbt));
    }

    private static void writeAtomic(File file, CompoundTag nbt) {
        // The whole tag is written to a ".temp" sibling first, so a failure while writing leaves
        // the previous file untouched.
        File temp = new File(file.getPath() + ".temp");
        try {
            Files.createParentDirs(file);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
                NbtIo.write(nbt, out);
            }
            if (file.exists()) //noinspection ResultOfMethodCallIgnored
                file.delete();
            //noinspection ResultOfMethodCallIgnored
            temp.renameTo(file);
        } catch (IOException e) {
            Utils.LOGGER.error("Failed saving stolen logs", e);
        }
    }

    private static void loadFile() {
        File file = getFile();
        // With no file, as in a fresh world, the list and counter keep their current values.
        if (file == null || !file.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            CompoundTag nbt = NbtIo.read(in);
            // Cleared only after the read succeeds, so an unreadable file throws before this point
            // and leaves the list as it was.
            LOGS.clear();
            if (nbt.contains("logs")) {
                CompoundTag list = nbt.getCompound("logs");
                for (String key : list.getAllKeys()) {
                    LOGS.add(StolenLog.readNBT(list.getCompound(key)));
                }
            }
            // A file without a nextId entry leaves the counter unchanged.
            if (nbt.contains("nextId")) NEXT_ID.set(nbt.getLong("nextId"));
        } catch (IOException e) {
            Utils.LOGGER.error("Failed loading stolen logs", e);
        }
    }
}

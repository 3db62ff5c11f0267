package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Per-faction ISOLATED storage of a player's Pixelmon PC.
 *
 * Each faction keeps its OWN PC; on a faction change we stash the leaving
 * faction's PC and restore the joining/returning faction's PC.
 *
 * The work is SYNCHRONOUS (blocking NBT I/O on the main thread).
 */
public final class FactionPcStore {

    private FactionPcStore() {}

    /** Box placement is preserved. */
    @SuppressWarnings("deprecation")
    public static CompoundTag serialize(PCStorage pc, HolderLookup.Provider reg) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (StoragePosition pos : pc.getAllPositions()) {
            Pokemon p = pc.get(pos);
            if (p == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("box", pos.box);
            entry.putInt("slot", pos.order);
            entry.put("mon", p.writeToNBT(new CompoundTag(), reg));
            list.add(entry);
        }
        root.put("mons", list);
        return root;
    }

    public static void apply(CompoundTag data, PCStorage pc, HolderLookup.Provider reg) {
        // Clears before loading, so null data or a snapshot with no "mons" gives an empty PC.
        pc.clear();
        if (data == null || !data.contains("mons")) return;
        ListTag list = data.getList("mons", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int box = entry.getInt("box");
            int slot = entry.getInt("slot");
            // A failing entry is logged and skipped; other boxes still load.
            try {
                Pokemon p = PokemonFactory.create(entry.getCompound("mon"), reg);
                if (p != null) {
                    StoragePosition target = new StoragePosition(box, slot);
                    // The Pokemon is bound to the PC position before being set in it.
                    p.setStorage(pc, target);
                    pc.set(target, p);
                }
            } catch (Exception e) {
                Utils.LOGGER.error("FactionPcStore.apply: failed to recreate pokemon at box {} slot {}", box, slot, e);
            }
        }
    }

    /** Number of Pokemon in a snapshot (for the swap log). */
    public static int count(CompoundTag data) {
        return (data != null && data.contains("mons")) ? data.getList("mons", Tag.TAG_COMPOUND).size() : 0;
    }

    /**
     * Null when no server is running; stash then keeps the PC instead of clearing it.
     */
    private static File fileFor(UUID uuid, EnumFaction faction) {
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        File dir = new File(server.getWorldPath(new LevelResource("faction_heist")).toFile(), "pc");
        dir.mkdirs();
        // Same naming as the party store but under faction_heist/pc, e.g. <uuid>_TRAINER.dat.
        return new File(dir, uuid + "_" + faction.name() + ".dat");
    }

    /**
     * Writes a snapshot of {@code pc} to the given file.
     */
    public static void saveToFile(File file, PCStorage pc, HolderLookup.Provider reg) throws Exception {
        writeFile(file, serialize(pc, reg));
    }

    /** Loads the given file into {@code pc}. See {@link #saveToFile}. */
    public static void loadFromFile(File file, PCStorage pc, HolderLookup.Provider reg) {
        CompoundTag data = null;
        if (file != null && file.exists()) {
            try { data = readFile(file); } catch (Exception e) { Utils.LOGGER.error("loadFromFile failed", e); }
        }
        apply(data, pc, reg);
    }

    private static void writeFile(File file, CompoundTag root) throws Exception {
        // Goes through .tmp so a failed write leaves the previous snapshot intact.
        File temp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
            NbtIo.write(root, out);
        }
        // Delete then rename; a crash in between leaves only the .tmp copy on disk.
        if (file.exists()) file.delete();
        if (!temp.renameTo(file)) throw new IOException("rename failed: " + temp + " -> " + file);
    }

    private static CompoundTag readFile(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return NbtIo.read(in);
        }
    }

    /** Snapshot the loaded PC to the file AND clear it (synchronous); false when the PC could
     *  not be written and was kept. */
    public static boolean stash(ServerPlayer player, EnumFaction faction) {
        if (player == null || faction == null) return true;
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        if (pc == null) return true;
        // The PC is serialized once and that same snapshot is both written and counted.
        CompoundTag snap = serialize(pc, player.registryAccess());
        File file = fileFor(player.getUUID(), faction);
        // Write the snapshot BEFORE clearing the live PC (snapshot-then-clear).
        // If the world path is unresolvable (null file) or the write fails, do
        // NOT clear, so a failed stash keeps the player's Pokemon.
        if (file == null) {
            Utils.LOGGER.error("FactionPcStore.stash: no world path; NOT clearing PC (avoid loss)");
            return false;
        }
        try {
            writeFile(file, snap);
        } catch (Exception e) {
            Utils.LOGGER.error("FactionPcStore.stash: write failed, NOT clearing PC", e);
            return false;
        }
        pc.clear();
        Utils.LOGGER.info("FactionPcStore: stashed {} pokemon for {}/{}", count(snap), player.getName().getString(), faction.name());
        return true;
    }

    /** Load the per-player per-faction file into the player's live PC
     *  (synchronous). A missing file clears the PC (fresh start). */
    public static void restore(ServerPlayer player, EnumFaction faction) {
        if (player == null || faction == null) return;
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        if (pc == null) return;
        File file = fileFor(player.getUUID(), faction);
        CompoundTag data = null;
        if (file != null && file.exists()) {
            try {
                data = readFile(file);
            } catch (Exception e) {
                Utils.LOGGER.error("FactionPcStore.restore: read failed for {}", faction.name(), e);
            }
        }
        apply(data, pc, player.registryAccess());
        // count(null) is 0, so a fresh or unreadable file logs zero Pokemon.
        Utils.LOGGER.info("FactionPcStore: restored {} pokemon for {}/{}", count(data), player.getName().getString(), faction.name());
    }
}

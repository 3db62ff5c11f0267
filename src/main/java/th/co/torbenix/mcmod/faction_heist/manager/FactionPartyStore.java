package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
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
 * Per-faction ISOLATED storage of a player's Pixelmon party.
 *
 * <p>On a faction change the leaving faction's party is stashed to a file and
 * the joining faction's party is restored from its file. The work is
 * synchronous (blocking NBT I/O on the main thread).
 */
public final class FactionPartyStore {

    private FactionPartyStore() {}

    @SuppressWarnings("deprecation")
    public static CompoundTag serialize(PartyStorage party, HolderLookup.Provider reg) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (StoragePosition pos : party.getAllPositions()) {
            Pokemon p = party.get(pos);
            if (p == null) continue;
            CompoundTag entry = new CompoundTag();
            // Only the slot is stored; party positions use box -1 (see apply).
            entry.putInt("slot", pos.order);
            entry.put("mon", p.writeToNBT(new CompoundTag(), reg));
            list.add(entry);
        }
        root.put("mons", list);
        return root;
    }

    /**
     * Always clears first, so null data or a snapshot without "mons" leaves an empty party.
     */
    public static void apply(CompoundTag data, PartyStorage party, HolderLookup.Provider reg) {
        party.clear();
        if (data == null || !data.contains("mons")) return;
        ListTag list = data.getList("mons", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getInt("slot");
            // One bad entry is logged and skipped; the rest of the party still loads.
            try {
                Pokemon p = PokemonFactory.create(entry.getCompound("mon"), reg);
                if (p != null) {
                    // Party positions are built with box -1.
                    StoragePosition pos = new StoragePosition(-1, slot);
                    // Storage is attached before set so the Pokemon knows its party position when
                    // placed.
                    p.setStorage(party, pos);
                    party.set(pos, p);
                }
            } catch (Exception e) {
                Utils.LOGGER.error("FactionPartyStore.apply: failed to recreate pokemon at slot {}", slot, e);
            }
        }
    }

    /** Number of party slots in a snapshot (for the stash log). */
    public static int count(CompoundTag data) {
        return (data != null && data.contains("mons")) ? data.getList("mons", Tag.TAG_COMPOUND).size() : 0;
    }

    /**
     * Returns null when no server is running; callers must treat that as "do not touch the live
     * storage".
     */
    private static File fileFor(UUID uuid, EnumFaction faction) {
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        File dir = new File(server.getWorldPath(new LevelResource("faction_heist")).toFile(), "party");
        dir.mkdirs();
        // One file per player per faction, e.g. <uuid>_ROCKET.dat under faction_heist/party.
        return new File(dir, uuid + "_" + faction.name() + ".dat");
    }

    /**
     * Writes a snapshot of {@code party} to the given file, going through a
     * temporary file that is renamed into place.
     */
    public static void saveToFile(File file, PartyStorage party, HolderLookup.Provider reg) throws Exception {
        // Writing to .tmp first means a failed write never truncates the existing snapshot.
        File temp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
            NbtIo.write(serialize(party, reg), out);
        }
        // The old file is deleted before the rename; a crash between the two leaves only the .tmp
        // file.
        if (file.exists()) file.delete();
        if (!temp.renameTo(file)) throw new IOException("rename failed: " + temp + " -> " + file);
    }

    /** Reads a snapshot from the given file into {@code party}; a missing or
     *  unreadable file leaves the party empty. See {@link #saveToFile}. */
    public static void loadFromFile(File file, PartyStorage party, HolderLookup.Provider reg) {
        CompoundTag data = null;
        if (file != null && file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                data = NbtIo.read(in);
            } catch (Exception e) {
                Utils.LOGGER.error("FactionPartyStore.loadFromFile failed", e);
            }
        }
        apply(data, party, reg);
    }

    /** Snapshot the loaded party to the file AND clear it (synchronous); false when the party
     *  could not be written and was kept. */
    public static boolean stash(ServerPlayer player, EnumFaction faction) {
        if (player == null || faction == null) return true;
        PlayerPartyStorage live = StorageProxy.getPartyNow(player);
        if (live == null) return true;
        File file = fileFor(player.getUUID(), faction);
        if (file == null) {
            Utils.LOGGER.error("FactionPartyStore.stash: no world path; NOT clearing party");
            return false;
        }
        // Snapshot-then-clear: write the file first and only clear the party
        // once it is committed, so a failed write keeps the Pokemon.
        int n;
        try {
            // This snapshot is only used for the count; saveToFile serializes the party again.
            CompoundTag snap = serialize(live, player.registryAccess());
            n = count(snap);
            saveToFile(file, live, player.registryAccess());
        } catch (Exception e) {
            Utils.LOGGER.error("FactionPartyStore.stash: write failed, NOT clearing party", e);
            return false;
        }
        // Reached only after saveToFile returned without throwing.
        live.clear();
        Utils.LOGGER.info("FactionPartyStore: stashed {} pokemon for {}/{}", n, player.getName().getString(), faction.name());
        return true;
    }

    /** Load the file into the player's live party (synchronous). A missing
     *  file clears the party (fresh). */
    public static void restore(ServerPlayer player, EnumFaction faction) {
        if (player == null || faction == null) return;
        PlayerPartyStorage live = StorageProxy.getPartyNow(player);
        if (live == null) return;
        File file = fileFor(player.getUUID(), faction);
        loadFromFile(file, live, player.registryAccess());
        Utils.LOGGER.info("FactionPartyStore: restored party for {}/{}", player.getName().getString(), faction.name());
    }
}

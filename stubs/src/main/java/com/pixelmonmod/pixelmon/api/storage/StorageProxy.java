// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.StorageProxy: one party and one PC per player UUID,
// loaded lazily from <world>/pixelmon/<uuid>.dat and saved there when the overworld saves.
package com.pixelmonmod.pixelmon.api.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.level.LevelEvent;

public class StorageProxy {
    private static final int PC_BOXES = 30;
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();
    private static final Map<UUID, PCStorage> PCS = new HashMap<>();

    public static synchronized PlayerPartyStorage getPartyNow(ServerPlayer player) {
        load(player.getServer(), player.getUUID());
        return PARTIES.get(player.getUUID());
    }

    public static synchronized PCStorage getPCForPlayerNow(ServerPlayer player) {
        load(player.getServer(), player.getUUID());
        return PCS.get(player.getUUID());
    }

    /**
     * The future is already complete on return, since loading here is synchronous; Pixelmon's may
     * complete later, once the PC has loaded.
     */
    public static CompletableFuture<PCStorage> getPCForPlayer(ServerPlayer player) {
        return CompletableFuture.completedFuture(getPCForPlayerNow(player));
    }

    /** NeoForge listener (registered by Pixelmon): the overworld's save writes every loaded player's file. */
    public static synchronized void onLevelSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isOverworld(level)) return;
        MinecraftServer server = level.getServer();
        for (PlayerPartyStorage party : PARTIES.values()) {
            CompoundTag root = new CompoundTag();
            root.put("Party", write(party, server.registryAccess()));
            root.put("PC", write(PCS.get(party.uuid), server.registryAccess()));
            root.putString("Money", party.getBalance().toPlainString());
            root.putBoolean("StarterPicked", party.starterPicked);
            Path file = file(server, party.uuid);
            try {
                Files.createDirectories(file.getParent());
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                    NbtIo.write(root, out);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write Pixelmon storage " + file, e);
            }
        }
    }

    /** NeoForge listener (registered by Pixelmon): the overworld's unload drops the cache. */
    public static synchronized void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isOverworld(level)) return;
        PARTIES.clear();
        PCS.clear();
    }

    private static boolean isOverworld(ServerLevel level) {
        return level.dimension().location().equals(Level.OVERWORLD.location());
    }

    private static Path file(MinecraftServer server, UUID uuid) {
        return server.getWorldPath(new LevelResource("pixelmon")).resolve(uuid + ".dat");
    }

    private static void load(MinecraftServer server, UUID uuid) {
        if (PARTIES.containsKey(uuid)) return;
        PlayerPartyStorage party = new PlayerPartyStorage(uuid);
        PCStorage pc = new PCStorage(uuid, PC_BOXES);
        Path file = server == null ? null : file(server, uuid);
        if (file != null && Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                CompoundTag root = NbtIo.read(in);
                read(root.getList("Party", Tag.TAG_COMPOUND), party, server.registryAccess());
                read(root.getList("PC", Tag.TAG_COMPOUND), pc, server.registryAccess());
                party.add(new BigDecimal(root.getString("Money")));
                party.starterPicked = root.getBoolean("StarterPicked");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read Pixelmon storage " + file, e);
            }
        }
        PARTIES.put(uuid, party);
        PCS.put(uuid, pc);
    }

    private static ListTag write(PokemonStorage storage, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (StoragePosition pos : storage.getAllPositions()) {
            Pokemon p = storage.get(pos);
            if (p == null) continue;
            CompoundTag entry = p.writeToNBT(new CompoundTag(), registries);
            entry.putInt("Box", pos.box);
            entry.putInt("Slot", pos.order);
            list.add(entry);
        }
        return list;
    }

    private static void read(ListTag list, PokemonStorage storage, HolderLookup.Provider registries) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            storage.set(new StoragePosition(entry.getInt("Box"), entry.getInt("Slot")), PokemonFactory.create(entry, registries));
        }
    }
}

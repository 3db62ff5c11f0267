package th.co.torbenix.mcmod.faction_heist.manager;

import com.google.common.io.Files;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Queue of Pokemon waiting to be returned to their original trainer.
 *
 * <p>Queued Pokemon are kept per original trainer UUID and persisted to
 * {@code <world>/faction_heist/pending_returns.dat} (uncompressed NBT, written to a temp file and then
 * renamed). Whenever the original trainer logs in, the queue is delivered to their party or PC; what
 * finds no room stays queued.</p>
 *
 * <p>Each Pokemon is stored as a full {@code CompoundTag} via {@link Pokemon#writeToNBT} so it survives
 * server restarts unchanged. Queues are kept until the trainer logs in.</p>
 */
@EventBusSubscriber(modid = "faction_heist")
public class PendingReturnManager {

    /** UUID → ordered list of pending Pokemon FOR that trainer. */
    private static final Map<UUID, List<Pokemon>> PENDING = new HashMap<>();

    /**
     * Queue a Pokemon for auto-return to its original trainer (they will receive it on next
     * login). Looks up the original trainer UUID via {@link Pokemon#getOriginalTrainerUUID()},
     * appends to the per-trainer queue and saves the file.
     *
     * @param pokemon the Pokemon to queue. A {@code null} Pokemon, or one without an original
     *                trainer UUID, is ignored (we have nowhere to send it).
     */
    public static synchronized void add(Pokemon pokemon) {
        // A null Pokemon or a missing owner returns before any write, so the file is rewritten
        // only when the map actually changed.
        if (pokemon == null) return;
        UUID owner = pokemon.getOriginalTrainerUUID();
        if (owner == null) {
            Utils.LOGGER.warn("PendingReturnManager: pokemon has no original trainer UUID; cannot queue return");
            return;
        }
        // A trainer can hold several queued Pokemon. Order follows insertion and is kept through
        // save and load as index keys "0", "1", and so on.
        PENDING.computeIfAbsent(owner, k -> new ArrayList<>()).add(pokemon);
        saveFile();
    }

    /**
     * Hook into player login to deliver any queued Pokemon. Party is filled first; overflow goes
     * to PC.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        deliver(player);
    }

    /** Drain the player's pending queue back into their party/PC. No-op if no entry exists. */
    private static synchronized void deliver(ServerPlayer player) {
        // Removing the entry before delivery means a second login event finds nothing, so the same
        // Pokemon cannot be handed out twice.
        List<Pokemon> queue = PENDING.remove(player.getUUID());
        if (queue == null || queue.isEmpty()) return;
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        int delivered = 0;
        List<Pokemon> kept = new ArrayList<>();
        for (Pokemon p : queue) {
            boolean added = false;
            // Party first; fall back to PC if party is full.
            if (party != null && party.add(p)) {
                added = true;
            } else if (pc != null && pc.add(p)) {
                added = true;
            }
            // A Pokemon that neither party nor PC takes goes back on the queue for the next login.
            if (added) delivered++;
            else kept.add(p);
        }
        if (!kept.isEmpty()) PENDING.put(player.getUUID(), kept);
        if (delivered > 0) {
            player.sendSystemMessage(Component.literal(
                    "[Auto-Return] " + delivered + " stolen pokemon recovered while you were offline have been delivered."
            ).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        }
        // Persisting after delivery keeps the file from bringing delivered Pokemon back on the
        // next world load.
        saveFile();
    }

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the overworld load reads the file. Without this check, every dimension load would
        // clear and reload the shared map.
        if (!level.dimension().location().equals(Level.OVERWORLD.location())) return;
        loadFile();
    }

    @SubscribeEvent
    public static void onWorldSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Saving is tied to the overworld for the same reason, so a single world save writes the
        // file once rather than once per dimension.
        if (!level.dimension().location().equals(Level.OVERWORLD.location())) return;
        saveFile();
    }

    private static File getFile() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // This returns null before the server exists. Both save and load treat that as "nothing to
        // do".
        if (server == null) return null;
        File dir = server.getWorldPath(new LevelResource("faction_heist")).toFile();
        return new File(dir, "pending_returns.dat");
    }

    private static synchronized void saveFile() {
        File file = getFile();
        if (file == null) return;
        CompoundTag root = new CompoundTag();
        // Pokemon NBT needs the registry lookup provider; the server's frozen registry access is
        // passed as that provider.
        RegistryAccess.Frozen frozen = ServerLifecycleHooks.getCurrentServer().registryAccess();
        for (Map.Entry<UUID, List<Pokemon>> entry : PENDING.entrySet()) {
            CompoundTag list = new CompoundTag();
            int idx = 0;
            for (Pokemon p : entry.getValue()) {
                // Index keys are decimal strings. The loader iterates a CompoundTag's key set,
                // which does not guarantee this numeric order.
                list.put(String.valueOf(idx++), p.writeToNBT(new CompoundTag(), frozen));
            }
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("queue", list);
            root.put(entry.getKey().toString(), wrapper);
        }
        try {
            Files.createParentDirs(file);
            // The data is written to a side file first and swapped in afterwards, so an
            // interrupted write leaves the previous file intact. The delete-then-rename is not one
            // atomic step.
            File temp = new File(file.getPath() + ".temp");
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
                NbtIo.write(root, out);
            }
            // renameTo can fail when the target exists on some platforms, so the old file is
            // removed first.
            if (file.exists()) file.delete();
            temp.renameTo(file);
        } catch (IOException e) {
            Utils.LOGGER.error("Failed saving pending_returns", e);
        }
    }

    private static synchronized void loadFile() {
        File file = getFile();
        // Cleared before the file check, so a world without a file starts with no queues.
        PENDING.clear();
        if (file == null || !file.exists()) return;
        RegistryAccess.Frozen frozen = ServerLifecycleHooks.getCurrentServer().registryAccess();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            CompoundTag root = NbtIo.read(in);
            for (String key : root.getAllKeys()) {
                UUID owner;
                // A top-level key that is not a UUID is skipped, along with its queue.
                try { owner = UUID.fromString(key); }
                catch (Exception ex) { continue; }
                CompoundTag wrapper = root.getCompound(key);
                CompoundTag list = wrapper.getCompound("queue");
                List<Pokemon> queue = new ArrayList<>();
                for (String idx : list.getAllKeys()) {
                    Pokemon p = PokemonFactory.create(list.getCompound(idx), frozen);
                    if (p != null) queue.add(p);
                }
                // Owners whose entries all failed to rebuild get no map entry, so later logins see
                // "nothing pending".
                if (!queue.isEmpty()) PENDING.put(owner, queue);
            }
        } catch (IOException e) {
            Utils.LOGGER.error("Failed loading pending_returns", e);
        }
    }
}

// Stand-in for Minecraft's MinecraftServer over a run folder (config/, world/): levels, players, ticks,
// commands and saving, posting the NeoForge events the real server posts.
package net.minecraft.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    /** Receives every message a player or the console is sent (player null for the console). */
    public BiConsumer<ServerPlayer, Component> messageSink = (p, m) -> { };
    private int tickCount;

    /**
     * Only the overworld and the nether are created; the real server also loads the End and any
     * other dimensions the world defines.
     */
    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    /** Starts the server: ServerStartingEvent, RegisterCommandsEvent, then LevelEvent.Load per level. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /** One tick: each level (game time, entities), ServerTickEvent.Post, then PlayerTickEvent.Post per player. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        // Only the Post events are posted; the real server also posts ServerTickEvent.Pre and
        // PlayerTickEvent.Pre around each tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer p : playerList.getPlayers()) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
    }

    public int getTickCount() { return tickCount; }

    /** A player joins at the world spawn with the persistent data saved for them; permission 0. */
    public ServerPlayer join(String name) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, name);
        BlockPos spawn = level.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        Path file = playerFile(player);
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                player.setPersistentData(NbtIo.read(in));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read player data " + file, e);
            }
        }
        level.addFreshEntity(player);
        playerList.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        playerList.remove(player);
        player.level().removeEntity(player);
    }

    private Path playerFile(ServerPlayer player) {
        return getWorldPath(new LevelResource("playerdata")).resolve(player.getUUID() + ".dat");
    }

    private void savePlayer(ServerPlayer player) {
        Path file = playerFile(player);
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                // The file holds only the persistent-data tag, whereas the real server stores that
                // tag inside the player's full entity NBT.
                NbtIo.write(player.getPersistentData(), out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write player data " + file, e);
        }
    }

    /** Saves every online player's persistent data, then posts LevelEvent.Save per level. */
    public void saveAll() {
        for (ServerPlayer p : playerList.getPlayers()) savePlayer(p);
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
    }

    /** Every player leaves, the world saves, and each level unloads. */
    public void stop() {
        for (ServerPlayer p : playerList.getPlayers()) leave(p);
        saveAll();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public Path getWorldPath(LevelResource resource) { return runDir.resolve("world").resolve(resource.id()).normalize(); }
    public Path getRunDir() { return runDir; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    /**
     * Always gives the empty registry access, unlike the real server, which holds every game
     * registry.
     */
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.EMPTY; }
    public Commands getCommands() { return commands; }

    /** The console's source: no entity, permission 4. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, false); }

    public void onMessage(ServerPlayer player, Component message) { messageSink.accept(player, message); }
    public void onConsoleMessage(Component message) { messageSink.accept(null, message); }
}

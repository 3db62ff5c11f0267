// Stand-in for Minecraft's ServerLevel: a server-side dimension of the stand-in MinecraftServer.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public LevelEntityGetter<Entity> getEntities() { return () -> List.copyOf(entities); }

    /** The world spawn: the origin, on the surface. */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, surfaceY, 0); }

    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** Advances this level by one tick: game time and every living entity's own tick. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
    }
}

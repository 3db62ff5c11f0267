// Stand-in for Minecraft's Level: a dimension holding entities; its terrain is flat and empty.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    /** Top of the flat terrain: the height-map answer everywhere. */
    public int surfaceY = 64;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * An empty registry access, unlike Minecraft, whose levels expose the loaded registries.
     */
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.EMPTY; }
    public int getHeight(Heightmap.Types type, int x, int z) { return surfaceY; }

    /** No blocks stand anywhere, so every ray misses and ends at its target. */
    public BlockHitResult clip(ClipContext ctx) { return new BlockHitResult(ctx.getTo(), true); }

    /** Sounds are not played; the server has no listeners. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    /**
     * Always adds the entity and returns true without posting EntityJoinLevelEvent, unlike
     * Minecraft's server level, where NeoForge can cancel the join and false comes back.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }
}

// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, box and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    public int tickCount;
    private CompoundTag persistentData = new CompoundTag();
    private boolean removed;
    /**
     * Entities start on the ground here, while the real class starts with onGround false. These
     * flags change only through their setters, never from movement as in the real class.
     */
    private boolean onGround = true, inWater, inLava, fallFlying, crouching;
    protected String name = "entity";
    protected float width = 0.6f, height = 1.8f;

    protected Entity(Level level) { this.level = level; }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public Component getName() { return Component.literal(name); }
    public Component getDisplayName() { return getName(); }
    /**
     * Takes a plain String that replaces the name getName returns; the real setCustomName takes a
     * Component, and the real getName falls back to the entity type's name.
     */
    public void setCustomName(String name) { this.name = name; }

    /** Entities other than players ignore chat sent to them. */
    public void sendSystemMessage(Component message) { }

    public CompoundTag getPersistentData() { return persistentData; }
    public void setPersistentData(CompoundTag tag) { persistentData = tag; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), (int) Math.floor(y), getBlockZ()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public float getPickRadius() { return 0f; }
    public Vec3 getEyePosition() { return new Vec3(x, y + height * 0.85, z); }
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** Unit look vector from yaw and pitch, as Minecraft computes it (yaw 0 looks to +Z). */
    public Vec3 getViewVector(float partialTick) {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }

    public double distanceToSqr(Entity o) { return position().distanceToSqr(o.position()); }
    public float distanceTo(Entity o) { return (float) Math.sqrt(distanceToSqr(o)); }

    public boolean onGround() { return onGround; }
    public boolean isInWater() { return inWater; }
    public boolean isInLava() { return inLava; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean isCrouching() { return crouching; }
    public void setOnGround(boolean v) { onGround = v; }
    public void setInWater(boolean v) { inWater = v; }
    public void setInLava(boolean v) { inLava = v; }
    public void setFallFlying(boolean v) { fallFlying = v; }
    public void setShiftKeyDown(boolean v) { crouching = v; }

    /**
     * Only counts ticks; the real tick also moves the entity and updates its state flags.
     */
    public void tick() { tickCount++; }
    public boolean isRemoved() { return removed; }
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }
}

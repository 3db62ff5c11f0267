// Stand-in for Minecraft's LevelEntityGetter: iteration over a level's entities.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}

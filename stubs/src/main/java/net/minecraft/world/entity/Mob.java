// Stand-in for Minecraft's Mob: a living entity with a navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(Level level) { super(level); }

    public PathNavigation getNavigation() { return navigation; }

    @Override
    public void tick() {
        super.tick();
        navigation.tick();
    }
}

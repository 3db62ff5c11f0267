// Stand-in for Minecraft's PathNavigation: walks its mob straight towards a target entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        // This always returns true, while Minecraft's returns false when no path is found.
        return true;
    }

    public Entity getTarget() { return target; }
    public boolean isDone() { return target == null; }

    /** One tick of straight-line walking, a fifth of a block per unit of speed. */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.position().subtract(mob.position());
        double d = to.length();
        if (d < 1.5) { target = null; return; }
        Vec3 step = to.normalize().scale(Math.min(d, 0.2 * speed));
        mob.setPos(mob.getX() + step.x, mob.getY() + step.y, mob.getZ() + step.z);
    }
}

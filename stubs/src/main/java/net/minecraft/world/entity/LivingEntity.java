// Stand-in for Minecraft's LivingEntity: health, effects, and the damage and death events NeoForge posts.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20f;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level) { super(level); }

    public float getHealth() { return health; }
    public boolean isAlive() { return health > 0 && !isRemoved(); }

    public boolean addEffect(MobEffectInstance effect) {
        effects.removeIf(e -> e.getEffect().equals(effect.getEffect()));
        return effects.add(effect);
    }

    public List<MobEffectInstance> getActiveEffects() { return List.copyOf(effects); }

    /** Posts LivingIncomingDamageEvent; unless cancelled the damage lands, and a fatal blow kills. */
    public boolean hurt(DamageSource source, float amount) {
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        health -= event.getAmount();
        if (health <= 0) die(source);
        return true;
    }

    /** Posts LivingDeathEvent; a cancelled death leaves the entity standing, and a dead entity other than a player leaves its level. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            health = Math.max(health, 1f);
            return;
        }
        health = 0;
        // A dead non-player leaves at once here, whereas Minecraft keeps it about 20 ticks for its
        // death animation.
        if (!(this instanceof Player)) discard();
    }

    @Override
    public void tick() {
        super.tick();
        effects.removeIf(e -> !e.tickDown());
    }
}

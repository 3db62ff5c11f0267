// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent GENERIC_DRINK = new SoundEvent("minecraft:entity.generic.drink");
}

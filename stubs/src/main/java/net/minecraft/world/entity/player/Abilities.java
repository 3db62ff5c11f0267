// Stand-in for Minecraft's Abilities: the player's game-mode flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean flying;
    public boolean mayfly;
}

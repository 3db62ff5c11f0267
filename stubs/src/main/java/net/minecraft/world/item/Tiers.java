// Stand-in for Minecraft's net.minecraft.world.item.Tiers: tool materials.
package net.minecraft.world.item;

public enum Tiers {
    /**
     * Only stone exists here, unlike Minecraft's full tier list.
     */
    STONE(1.0f);

    private final float attackDamageBonus;

    Tiers(float attackDamageBonus) { this.attackDamageBonus = attackDamageBonus; }

    public float getAttackDamageBonus() { return attackDamageBonus; }
}

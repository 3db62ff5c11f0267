// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: a tool whose tier sets its attack attributes.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class AxeItem extends Item {
    /**
     * The tier is ignored here, while Minecraft keeps it.
     */
    public AxeItem(Tiers tier, Properties properties) { super(properties); }

    /** The tier adds its damage bonus to the given attack damage. */
    public static ItemAttributeModifiers createAttributes(Tiers tier, float attackDamage, float attackSpeed) {
        return new ItemAttributeModifiers(attackDamage + tier.getAttackDamageBonus(), attackSpeed);
    }
}

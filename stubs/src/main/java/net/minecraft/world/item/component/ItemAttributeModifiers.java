// Stand-in for Minecraft's net.minecraft.world.item.component.ItemAttributeModifiers: a held item's attack damage and speed.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers(double attackDamage, double attackSpeed) {
}

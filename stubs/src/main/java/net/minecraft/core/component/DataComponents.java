// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the component types the mod sets on stacks.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
}

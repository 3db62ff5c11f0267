// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the item, effect and creative-tab registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    /** The registries themselves, by their key's id (e.g. minecraft:item). */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(null);
    public static final Registry<Item> ITEM = create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "air"));
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    static { bootstrap(Items.AIR, MobEffects.GLOWING); } // loading these classes registers the vanilla entries

    private static void bootstrap(Object... vanilla) { }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, ResourceLocation defaultId) {
        Registry<T> registry = new Registry<>(defaultId);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}

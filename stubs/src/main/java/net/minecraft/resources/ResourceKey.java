// Stand-in for Minecraft's ResourceKey: a registry entry's id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    /**
     * Minecraft's create also takes the registry key, but this one keeps only the location.
     */
    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }
}

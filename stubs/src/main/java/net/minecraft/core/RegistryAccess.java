// Stand-in for Minecraft's RegistryAccess: the server's registries as one lookup provider.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() { };

    interface Frozen extends RegistryAccess {
    }
}

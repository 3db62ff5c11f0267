// Stand-in for Minecraft's HolderLookup: the registries handed to (de)serialisers.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

// Stand-in for Minecraft's net.minecraft.core.Holder: a handle on a registry entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The holder a registry hands out for each registered entry: one per entry, so identity equality works. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}

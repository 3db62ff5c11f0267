// Stand-in for NeoForge's DeferredHolder: a registry entry by id, usable once the host has filled its register.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    final ResourceLocation id;
    private R value;

    protected DeferredHolder(ResourceLocation id) { this.id = id; }

    void bind(R value) { this.value = value; }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return (T) value;
    }

    @Override public R value() { return get(); }

    /**
     * Equality compares only the id, not the full registry key that NeoForge's holders compare.
     */
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && id.equals(h.id); }
    @Override public int hashCode() { return id.hashCode(); }
}

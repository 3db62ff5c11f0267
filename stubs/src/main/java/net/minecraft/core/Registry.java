// Stand-in for Minecraft's net.minecraft.core.Registry (and DefaultedRegistry): ids mapped to entries, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId; // a defaulted registry (items: air) answers unknown ids with this entry

    public Registry(ResourceLocation defaultId) { this.defaultId = defaultId; }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // Never freezes; Minecraft's registries reject registration once frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registry entry " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(id), value);
        byId.put(id, ref);
        byValue.put(value, id);
        return ref;
    }

    /** The entry, else the default entry, else null. */
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId));
        return ref == null ? null : ref.value();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /** The entry's id, or null when it is not registered here. */
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }
}

// Stand-in for NeoForge's DeferredRegister: entries declared up front, created and registered when the host fills the registers.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus bus;
    private boolean filled;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) { return new Items(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Cannot register new entries to DeferredRegister after it has been filled");
        DeferredHolder<T, I> holder = createHolder(ResourceLocation.fromNamespaceAndPath(namespace, name));
        if (entries.putIfAbsent(holder, supplier) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceLocation id) { return new DeferredHolder<>(id); }

    /** Attaches this register to the mod bus; the host fills it with registerAll(bus). */
    public void register(IEventBus bus) {
        if (this.bus != null) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        // The bus is only stored here and later matched by identity in registerAll; no listener is
        // added to it, unlike NeoForge, whose DeferredRegister subscribes to RegisterEvent on that
        // bus and fills itself when the event fires.
        this.bus = bus;
        ATTACHED.add(this);
    }

    /** Host side: fills every register attached to this mod bus, in attach order. */
    public static void registerAll(IEventBus bus) {
        for (DeferredRegister<?> r : List.copyOf(ATTACHED)) if (r.bus == bus) r.registerEntries();
    }

    /** Host side: creates each entry, registers it in its BuiltInRegistries registry under namespace:name and binds its holder. */
    @SuppressWarnings("unchecked")
    public void registerEntries() {
        if (filled) return;
        filled = true;
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (registry == null) throw new IllegalStateException("No registry " + registryKey.location());
        entries.forEach((holder, supplier) -> {
            T value = supplier.get();
            registry.register(holder.id, value);
            holder.bind(value);
        });
    }

    /** The item register: its holders are DeferredItems. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) { super(Registries.ITEM, namespace); }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceLocation id) { return new DeferredItem<>(id); }
    }
}

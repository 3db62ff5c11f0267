// Stand-in for net.neoforged.jarjar.nio.util.Lazy: a supplier that computes its value on the first get() and keeps it.
package net.neoforged.jarjar.nio.util;

import java.util.function.Supplier;

public final class Lazy<T> implements Supplier<T> {
    private Supplier<T> supplier;
    private T value;

    private Lazy(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> Lazy<T> of(Supplier<T> supplier) { return new Lazy<>(supplier); }

    @Override
    public synchronized T get() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}

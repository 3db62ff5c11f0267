// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a built list of config values, loaded from a TOML file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Values load only when load(Path) is called. NeoForge's spec has no such method: FML reads and
 * corrects the file registered for the mod.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /**
     * Reads the TOML file (if present), keeps each valid value, puts the default (with its comment)
     * in place of an absent, mistyped or out-of-range one, and saves the file back.
     */
    public void load(Path tomlFile) {
        try {
            if (tomlFile.getParent() != null) Files.createDirectories(tomlFile.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig file = CommentedFileConfig.builder(tomlFile, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            if (Files.exists(tomlFile)) file.load();
            for (ConfigValue<?> v : values) v.correct(file);
            file.save();
        }
        loaded = true;
    }

    /** One value at a dotted path; get() throws IllegalStateException until its spec is loaded. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> reader; // null when the raw file value is not acceptable
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        public T get() {
            if (spec == null || !spec.loaded)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return value;
        }

        private void correct(CommentedFileConfig file) {
            Object raw = file.get(path);
            T v = raw == null ? null : reader.apply(raw);
            if (v == null) {
                v = defaultValue;
                file.set(path, v);
            }
            if (comment != null) file.setComment(path, comment);
            value = v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) {
            super(path, def, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            // A file value outside min to max is replaced by the default here, whereas NeoForge
            // clamps it to the nearer bound.
            super(path, def, comment, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private String[] comment; // pending, taken by the next define

        /** Comment lines for the next value defined. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            section.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalArgumentException("Attempted to pop more sections than pushed");
            section.removeLast();
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(null),
                    raw -> type.isInstance(raw) ? (T) raw : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.addAll(Arrays.asList(name.split("\\.")));
            if (!paths.add(p)) throw new IllegalArgumentException("Config value already defined: " + String.join(".", p));
            return List.copyOf(p);
        }

        // Joins the pending comment lines (plus an optional extra line) into one night-config comment.
        private String takeComment(String extra) {
            List<String> lines = new ArrayList<>();
            if (comment != null) lines.addAll(Arrays.asList(comment));
            if (extra != null) lines.add(extra);
            comment = null;
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}

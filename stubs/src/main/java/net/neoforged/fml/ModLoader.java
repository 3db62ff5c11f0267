// Stand-in for FML's mod loading: what NeoForge does before a world loads. It finds the mod by its
// META-INF/neoforge.mods.toml, constructs the @Mod class, registers @EventBusSubscriber classes on the
// game bus, posts the mod-bus registration events and loads the mod's config files. As FML and Mixin do, it applies
// the mixin configs the mods.toml names; of Mixin it supports only static @WrapMethod handlers on static methods,
// which a stand-in method runs through with ModLoader.wrapped.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;

public class ModLoader {
    /** The applied @WrapMethod handlers, keyed by target class name and method name. */
    private static final Map<String, Method> WRAPPERS = new HashMap<>();

    /** Loads the mod found on the class path for the given side, with config/ under runDir. */
    public static ModContainer load(Path runDir, Dist dist) {
        FMLEnvironment.dist = dist;
        FMLPaths.setRoot(runDir);
        try {
            List<Class<?>> classes = modClasses();
            applyMixins(ModLoader.class.getClassLoader());
            // Only the first @Mod class is constructed, whereas FML constructs every @Mod class it
            // finds.
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
            String modId = modClass.getAnnotation(Mod.class).value();
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId);
            // Only an (IEventBus, ModContainer) constructor is accepted, while FML also takes
            // other orders and subsets of its parameters, and Dist.
            Constructor<?> ctor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            ctor.newInstance(modBus, container);
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(modId) && Arrays.asList(sub.value()).contains(dist)) {
                    NeoForge.EVENT_BUS.register(c);
                }
            }
            DeferredRegister.registerAll(modBus);
            modBus.post(new RegisterPayloadHandlersEvent());
            if (dist.isClient()) modBus.post(new RegisterKeyMappingsEvent());
            // Every config type loads here at once, whereas FML loads server configs only when a
            // world loads.
            container.loadConfigs(FMLPaths.CONFIGDIR.get());
            return container;
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    /**
     * Runs a target's method as the woven game would: through the @WrapMethod handler applied to it, which gets the
     * method's own body as its Operation; with no handler, the body runs directly.
     */
    @SuppressWarnings("unchecked")
    public static <R> R wrapped(Class<?> target, String method, Operation<R> original, Object... args) {
        Method handler = WRAPPERS.get(target.getName() + "." + method);
        if (handler == null) return original.call(args);
        Object[] withOriginal = Arrays.copyOf(args, args.length + 1);
        withOriginal[args.length] = original;
        try {
            return (R) handler.invoke(null, withOriginal);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies each [[mixins]] config of the mods.toml: every listed class's @WrapMethod handlers on its @Mixin targets. */
    private static void applyMixins(ClassLoader cl) throws IOException, ClassNotFoundException {
        Config mods = new TomlParser().parse(cl.getResource("META-INF/neoforge.mods.toml"));
        for (Config entry : mods.<List<Config>>getOrElse("mixins", List.of())) {
            JsonObject config;
            try (InputStreamReader in = new InputStreamReader(cl.getResourceAsStream(entry.get("config")), StandardCharsets.UTF_8)) {
                config = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (JsonElement name : config.getAsJsonArray("mixins")) {
                String className = config.get("package").getAsString() + "." + name.getAsString();
                Class<?> mixin = Class.forName(className, false, cl);
                for (String target : mixinTargets(className, cl)) {
                    for (Method m : mixin.getDeclaredMethods()) {
                        WrapMethod wrap = m.getAnnotation(WrapMethod.class);
                        if (wrap == null) continue;
                        m.setAccessible(true);
                        // Handlers are keyed by name only, so overloads share one handler and a
                        // later one replaces an earlier one, while Mixin matches descriptors and
                        // chains several wrappers.
                        for (String method : wrap.method()) WRAPPERS.put(target + "." + method, m);
                    }
                }
            }
        }
    }

    /** The classes a mixin's @Mixin names; the annotation is kept only in the class file, so it is read from there. */
    private static List<String> mixinTargets(String className, ClassLoader cl) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = cl.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations) {
            if (!a.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (a.values.get(i).equals("value")) {
                    for (Object t : (List<?>) a.values.get(i + 1)) targets.add(((Type) t).getClassName());
                }
            }
        }
        return targets;
    }

    /** Every class in the class-path root that holds META-INF/neoforge.mods.toml, loaded without initialising. */
    private static List<Class<?>> modClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader cl = ModLoader.class.getClassLoader();
        URL toml = cl.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml not on the class path");
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            Path jar = Path.of(new URL(toml.getPath().substring(0, toml.getPath().indexOf("!/"))).toURI());
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                collect(fs.getPath("/"), names);
            }
        } else {
            collect(Path.of(toml.toURI()).getParent().getParent(), names);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) out.add(Class.forName(n, false, cl));
        return out;
    }

    private static void collect(Path root, List<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().equals("module-info.class"))
                    .forEach(p -> {
                        String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                        names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
        }
    }
}

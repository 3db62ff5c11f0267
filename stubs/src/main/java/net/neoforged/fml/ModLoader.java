// Stand-in for FML's mod loading: what NeoForge does before a world loads. It finds the mod by its
// META-INF/neoforge.mods.toml, constructs the @Mod class, registers @EventBusSubscriber classes on the
// game bus, posts the mod-bus registration events and loads the mod's config files.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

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

public class ModLoader {
    /** Loads the mod found on the class path for the given side, with config/ under runDir. */
    public static ModContainer load(Path runDir, Dist dist) {
        FMLEnvironment.dist = dist;
        FMLPaths.setRoot(runDir);
        try {
            List<Class<?>> classes = modClasses();
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
            String modId = modClass.getAnnotation(Mod.class).value();
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId);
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
            container.loadConfigs(FMLPaths.CONFIGDIR.get());
            return container;
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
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

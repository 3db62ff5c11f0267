// Stand-in for FML's ModContainer: a loaded mod's id and the config specs it registered.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    /** Loads every registered spec from its file in the config folder, writing defaults where absent. */
    public void loadConfigs(Path configDir) {
        configs.forEach((type, spec) -> spec.load(configDir.resolve(type.fileName(modId))));
    }
}

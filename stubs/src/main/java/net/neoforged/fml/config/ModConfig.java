// Stand-in for FML's ModConfig: the config kinds and their file names.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String fileName(String modId) { return modId + "-" + name().toLowerCase() + ".toml"; }
    }
}

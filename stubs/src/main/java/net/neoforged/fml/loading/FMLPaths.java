// Stand-in for FML's FMLPaths: folders under the game's run folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path root = Path.of(".");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return root.resolve(relative).toAbsolutePath().normalize(); }

    public static void setRoot(Path runDir) { root = runDir; }
}

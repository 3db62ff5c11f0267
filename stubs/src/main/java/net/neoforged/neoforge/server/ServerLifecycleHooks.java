// Stand-in for NeoForge's ServerLifecycleHooks: the running server, or null.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    /**
     * NeoForge has no public setter.
     */
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}

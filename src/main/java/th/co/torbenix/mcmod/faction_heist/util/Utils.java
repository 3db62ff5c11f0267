package th.co.torbenix.mcmod.faction_heist.util;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import th.co.torbenix.mcmod.faction_heist.Reference;

/**
 * Small helpers shared across the mod.
 */
public class Utils {
    public static final Logger LOGGER = LoggerFactory.getLogger(Reference.MODID);

    /**
     * The online player with this UUID on the running server, or null when there is no server or
     * the player is offline.
     */
    public static ServerPlayer getPlayerByUUID(UUID uuid) {
        // No server is running before startup or after shutdown; callers must handle the null.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    /**
     * The logistic function 1 / (1 + e^-x), mapping any value into (0, 1).
     */
    public static float sigmoid(float x) {
        // Computed in double, then narrowed: sigmoid(0) = 0.5, sigmoid(2) ≈ 0.881. Large |x|
        // rounds to exactly 0 or 1.
        return (float) (1.0 / (1.0 + Math.exp(-x)));
    }
}

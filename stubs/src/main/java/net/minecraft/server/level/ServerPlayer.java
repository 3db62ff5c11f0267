// Stand-in for Minecraft's ServerPlayer: an online player; keeps every message it is sent.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Every chat and action-bar message this player was sent, in order. */
    public final List<Component> messages = new ArrayList<>();
    /**
     * Starts at 0 and changes only through setPermissionLevel. Minecraft takes it from the
     * server's operator list.
     */
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // An offline-mode server derives the UUID from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public net.minecraft.core.RegistryAccess registryAccess() { return server.registryAccess(); }
    public String getScoreboardName() { return name; }

    /** Moves the player into the level (leaving its current one) at the position and facing. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (level() != target) {
            level().removeEntity(this);
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setRot(yaw, pitch);
    }

    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** This player's command source, with the player's permission level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, this, permissionLevel, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
        server.onMessage(this, message);
    }

    /**
     * actionBar is ignored, so action-bar text lands in messages like chat.
     */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message); }
}

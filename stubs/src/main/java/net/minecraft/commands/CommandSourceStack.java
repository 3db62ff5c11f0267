// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(server, entity, level, silent); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, entity, permission, true); }

    /**
     * The broadcastToAdmins flag is ignored in this stub, unlike Minecraft, which also echoes the
     * message to other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) send(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) send(message);
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else if (entity == null) server.onConsoleMessage(message);
    }
}

// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: a client's copy of its own player (same
// UUID and name); messages shown only on this client are kept in `messages`.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, name);
        setUUID(uuid);
        level.addFreshEntity(this);
    }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /**
     * Ignores actionBar, which Minecraft shows above the hotbar.
     */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
}

// Stand-in for NeoForge's IPayloadContext: the side a payload arrived on and the player it concerns.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    PacketFlow flow();

    /** On the server the player who sent it; on the client that client's own player. */
    Player player();

    /** Payloads are handled on the game thread already, so the work runs now. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}

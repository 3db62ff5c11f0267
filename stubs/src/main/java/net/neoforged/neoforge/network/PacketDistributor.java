// Stand-in for NeoForge's PacketDistributor. Client and server share one JVM (as in single-player): a payload is
// encoded with its registered STREAM_CODEC, decoded, and handed to its registered handler on the other side.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    private record Context(PacketFlow flow, Player player) implements IPayloadContext {}

    /** Delivered to that player's client, which is the current Minecraft instance while it handles them. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.clientOf(player);
        Minecraft previous = Minecraft.getInstance();
        Minecraft.setCurrent(client);
        try {
            deliver(payload, PacketFlow.CLIENTBOUND, player, client.player);
            for (CustomPacketPayload p : payloads) deliver(p, PacketFlow.CLIENTBOUND, player, client.player);
        } finally {
            Minecraft.setCurrent(previous);
        }
    }

    /** Sent by the current client; the server handles it as coming from that client's online ServerPlayer. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = client == null || client.player == null || server == null ? null
                : server.getPlayerList().getPlayer(client.player.getUUID());
        if (sender == null) throw new IllegalStateException("No client connected to a running server");
        deliver(payload, PacketFlow.SERVERBOUND, sender, sender);
        for (CustomPacketPayload p : payloads) deliver(p, PacketFlow.SERVERBOUND, sender, sender);
    }

    private static void deliver(CustomPacketPayload payload, PacketFlow flow, ServerPlayer serverSide, Player receiver) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.registrations().get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (reg.flow() != flow) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered as " + flow);
        handle(reg, payload, new Context(flow, receiver), serverSide);
    }

    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> reg, CustomPacketPayload payload,
            IPayloadContext context, ServerPlayer serverSide) {
        // The handler runs before the send call returns, on the sender's thread. In NeoForge the
        // payload crosses the connection and is handled later on the receiving side.
        reg.handler().handle(reg.transfer(payload, serverSide.registryAccess()), context);
    }
}

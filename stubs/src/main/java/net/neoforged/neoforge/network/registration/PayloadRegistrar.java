// Stand-in for NeoForge's PayloadRegistrar, and the game's payload registry it fills: each payload id with
// its codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTRY = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow, String version) {
        /** Encodes the payload with the registered codec and decodes it again, as sending it over the wire does. */
        @SuppressWarnings("unchecked")
        public T transfer(CustomPacketPayload payload, RegistryAccess access) {
            // Nothing goes over a network here: the payload is written to an in-memory buffer and
            // read straight back in one call, and a codec that leaves bytes unread fails at once
            // with an exception.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
            codec.encode(buf, (T) payload);
            T out = codec.decode(buf);
            if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
            return out;
        }
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, PacketFlow.CLIENTBOUND, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, PacketFlow.SERVERBOUND, version));
    }

    private PayloadRegistrar add(Registration<?> reg) {
        if (REGISTRY.putIfAbsent(reg.type().id(), reg) != null) throw new IllegalStateException("Payload " + reg.type().id() + " registered twice");
        return this;
    }

    /** Every registered payload, in registration order. */
    public static Map<ResourceLocation, Registration<?>> registrations() { return Collections.unmodifiableMap(REGISTRY); }

    public static void clear() { REGISTRY.clear(); }
}

package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client-bound payload with no fields: it tells the client to open the faction picker. Sent on
 * login to a player who has no faction yet.
 */
public record OpenFactionSelectPayload() implements CustomPacketPayload {

    /**
     * Client and server look the payload up by this id, so it must be the same on both sides and
     * differ from every other registered payload.
     */
    public static final Type<OpenFactionSelectPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "open_faction_select"));

    /**
     * Nothing goes on the wire; the receiver gets the one empty payload back.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenFactionSelectPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenFactionSelectPayload());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // Only handled client-side. The picker opens on the main thread.
        if (!context.flow().isClientbound()) return;
        // The handler itself may run off the main thread, so opening is deferred through
        // enqueueWork.
        context.enqueueWork(OpenFactionSelectClientHandler::open);
    }
}

/*
 * Carries one ransom offer (case id, pokemon, rocket and amount) from server to client, where
 * handle queues RansomClientHandler to show the prompt.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client-bound payload that opens the ransom prompt for a stolen pokemon.
 */
public record OpenRansomPayload(long logId, String pokemonName, String rocketName, long amount)
        implements CustomPacketPayload {

    public static final Type<OpenRansomPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "open_ransom"));

    /**
     * Fields are written in this order and handed to the constructor in the same order, so
     * reordering these lines breaks decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRansomPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, OpenRansomPayload::logId,
                    ByteBufCodecs.STRING_UTF8, OpenRansomPayload::pokemonName,
                    ByteBufCodecs.STRING_UTF8, OpenRansomPayload::rocketName,
                    ByteBufCodecs.VAR_LONG, OpenRansomPayload::amount,
                    OpenRansomPayload::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // Ignored if it arrives server-bound; otherwise the prompt opens on the client's main
        // thread.
        if (!context.flow().isClientbound()) return;
        context.enqueueWork(() -> RansomClientHandler.open(this));
    }
}

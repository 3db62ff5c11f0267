/*
 * Client-bound message that lists stolen-pokemon cases. The server fills in Case rows, the codecs
 * write them out, and on the client handle queues the association screen to open with the decoded
 * list.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record OpenAssociationPayload(List<Case> cases) implements CustomPacketPayload {

    public static final Type<OpenAssociationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "open_association"));

    /**
     * A row ready for display: names and status are already strings, so the client needs no
     * lookups.
     */
    public record Case(long logId, String pokemonName, String ownerName, String rocketName, String status,
            long timestamp) {}

    /**
     * Hand-written codec in which decode reads fields in exactly the order encode writes them (id,
     * pokemon, owner, rocket, status, timestamp), so adding or reordering a field means changing
     * both methods together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Case> CASE_CODEC =
            new StreamCodec<>() {
                @Override public @NotNull Case decode(RegistryFriendlyByteBuf buf) {
                    return new Case(
                            buf.readVarLong(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readVarLong()
                    );
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, Case c) {
                    // Var-length encoding uses fewer bytes for small numbers.
                    buf.writeVarLong(c.logId);
                    buf.writeUtf(c.pokemonName);
                    buf.writeUtf(c.ownerName);
                    buf.writeUtf(c.rocketName);
                    buf.writeUtf(c.status);
                    buf.writeVarLong(c.timestamp);
                }
            };

    /**
     * list() adds a count before the rows, so an empty list goes over the wire as just a count of
     * zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAssociationPayload> STREAM_CODEC =
            StreamCodec.composite(
                    CASE_CODEC.apply(ByteBufCodecs.list()), OpenAssociationPayload::cases,
                    OpenAssociationPayload::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        if (!context.flow().isClientbound()) return;
        // The screen opens on the client's main thread, and its class is reached only through the
        // client-only handler.
        context.enqueueWork(() -> AssociationClientHandler.open(this));
    }
}

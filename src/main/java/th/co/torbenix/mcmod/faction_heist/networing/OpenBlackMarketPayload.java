/*
 * Client-bound snapshot of the black market, made of the player's balance and the rows on offer,
 * which the client shows in BlackMarketScreen.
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

public record OpenBlackMarketPayload(long balance, List<Entry> entries) implements CustomPacketPayload {

    public static final Type<OpenBlackMarketPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "open_blackmarket"));

    /**
     * One row of the shop as shown on the client; tierOrdinal goes over the wire as a plain int
     * rather than an enum.
     */
    public record Entry(int index, int tierOrdinal, String name, String description, long price, int remainingToday) {}

    /**
     * decode has to mirror the order encode writes: index, tierOrdinal, name, description, price,
     * remainingToday.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_CODEC =
            new StreamCodec<>() {
                @Override public @NotNull Entry decode(RegistryFriendlyByteBuf buf) {
                    return new Entry(buf.readVarInt(), buf.readVarInt(), buf.readUtf(),
                            buf.readUtf(), buf.readVarLong(), buf.readVarInt());
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, Entry e) {
                    buf.writeVarInt(e.index); buf.writeVarInt(e.tierOrdinal); buf.writeUtf(e.name);
                    buf.writeUtf(e.description); buf.writeVarLong(e.price); buf.writeVarInt(e.remainingToday);
                }
            };

    /**
     * The balance goes first on the wire, followed by the list of rows with its count in front.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenBlackMarketPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, OpenBlackMarketPayload::balance,
                    ENTRY_CODEC.apply(ByteBufCodecs.list()), OpenBlackMarketPayload::entries,
                    OpenBlackMarketPayload::new);

    @Override public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(IPayloadContext context) {
        // Drops the payload if it arrives server-bound; otherwise the screen opens on the client's
        // main thread.
        if (!context.flow().isClientbound()) return;
        context.enqueueWork(() -> BlackMarketClientHandler.open(this));
    }
}

/*
 * Copies the server's player-data compound onto the client. The StreamCodec sends the compound
 * whole. handle ignores anything that is not clientbound; otherwise, on the main thread, it
 * rebuilds a PlayerDataImpl from the compound and stores it through PlayerDataProvider.saveData
 * into the receiving player's persistent data.
 */
package th.co.torbenix.mcmod.faction_heist.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record PlayerDataSyncPayload(CompoundTag nbt) implements CustomPacketPayload {
    public static final Type<PlayerDataSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "player_data_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerDataSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, PlayerDataSyncPayload::nbt,
                    PlayerDataSyncPayload::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (!ctx.flow().isClientbound()) return;
        ctx.enqueueWork(() -> {
            IPlayerData data = new PlayerDataImpl();
            data.loadNBT(this.nbt);                 // Client instance fills locally
            // ctx.player() is the local client player, not a ServerPlayer, so saveData only writes
            // the compound and sends no packet back.
            PlayerDataProvider.saveData(ctx.player(), data);
        });
    }
}

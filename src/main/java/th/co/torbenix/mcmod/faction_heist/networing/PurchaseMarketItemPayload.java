/*
 * Server-bound request to buy one black-market row, named by an int index, after which the player
 * is sent the market view again.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;

public record PurchaseMarketItemPayload(int index) implements CustomPacketPayload {

    public static final Type<PurchaseMarketItemPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "purchase_market_item"));

    /**
     * Only the index travels, as a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PurchaseMarketItemPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, PurchaseMarketItemPayload::index, PurchaseMarketItemPayload::new);

    @Override public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        // Skips any context whose player is not a server player.
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // The result of tryPurchase is not checked, so the market reopens after a failed
            // purchase as well.
            BlackMarketManager.tryPurchase(player, index);
            BlackMarketManager.open(player);          // refresh with new balance/stock
        });
    }
}

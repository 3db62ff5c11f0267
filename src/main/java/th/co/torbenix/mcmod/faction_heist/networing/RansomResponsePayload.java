/*
 * Carries a player's answer to a ransom from client to server. The StreamCodec writes logId as a
 * variable-length long and then the accept flag, and rebuilds the record in that same field order.
 * On the server, handle passes the sending player and both values on to RansomManager.respond.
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

import th.co.torbenix.mcmod.faction_heist.manager.RansomManager;

public record RansomResponsePayload(long logId, boolean accept) implements CustomPacketPayload {
    public static final Type<RansomResponsePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "ransom_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RansomResponsePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, RansomResponsePayload::logId,
                    ByteBufCodecs.BOOL,     RansomResponsePayload::accept,
                    RansomResponsePayload::new
            );

    @Override public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * A packet arriving in the clientbound direction, or one whose context player is not a
     * ServerPlayer, is dropped. Otherwise respond is not called here: enqueueWork schedules it on
     * the main game thread.
     */
    public void handle(IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> RansomManager.respond(player, logId, accept));
    }
}

/*
 * Carries one string from client to server. handle turns it into an EnumFaction and, on the
 * server's main thread, passes it to FactionManager.join, then tells the player the join result in
 * chat.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

import th.co.torbenix.mcmod.faction_heist.manager.FactionManager;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Server-bound payload sent when the player confirms a faction choice in the
 * faction select GUI. The string is the faction name (case-insensitive);
 * the server is authoritative on validity.
 */
public record FactionPickPayload(String factionName) implements CustomPacketPayload {

    /**
     * The id faction_heist:faction_pick has to be the same on both sides for the payload to reach
     * this handler.
     */
    public static final Type<FactionPickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("faction_heist", "faction_pick"));

    /**
     * The only thing on the wire is the UTF-8 faction name.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FactionPickPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, FactionPickPayload::factionName,
                    FactionPickPayload::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Ignores the payload if it arrives client-bound.
        if (!context.flow().isServerbound()) return;
        if (!(context.player() instanceof ServerPlayer player)) return;

        EnumFaction faction;
        // Uppercases the name before lookup, so "trainer" maps to TRAINER; a name that matches no
        // constant throws, and the packet is dropped with no reply.
        try { faction = EnumFaction.valueOf(factionName.toUpperCase()); } catch (IllegalArgumentException e) { return; }
        // NONE is a valid constant but is refused here, so it cannot be chosen through this
        // payload.
        if (faction == EnumFaction.NONE) return;

        // The join runs on the main server thread, not on the network thread that decoded the
        // packet.
        context.enqueueWork(() -> {
            FactionManager.JoinResult res = FactionManager.join(player, faction, false);
            switch (res) {
                case OK -> player.sendSystemMessage(Component.literal(
                        "You have joined the " + faction.displayName() + " faction."));
                case ALREADY_IN_FACTION -> player.sendSystemMessage(Component.literal(
                        "Already in " + faction.displayName() + "."));
                case LOCKED -> player.sendSystemMessage(Component.literal("Your faction is locked."));
                case INVALID -> player.sendSystemMessage(Component.literal("Invalid faction."));
                // Any other JoinResult value ends without a message.
                default -> { }
            }
        });
    }
}

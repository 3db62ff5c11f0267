/*
 * Registers each custom payload of the mod with NeoForge, giving it a type id, a codec and a
 * handler. Client-bound payloads open screens or sync state, and server-bound ones carry the
 * player's choices back. Every handler here simply calls the payload's own handle method, which
 * checks the direction again before acting.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import th.co.torbenix.mcmod.faction_heist.player.PlayerDataSyncPayload;

public class ModPayloads {

    public static void register(RegisterPayloadHandlersEvent event) {
        // Register a new payload with a specific version
        final PayloadRegistrar registrar = event.registrar("1");

        // A playToClient payload is only ever received by the client, and a playToServer payload
        // only by the server.
        registrar.playToClient(
                // The type of this new payload
                PlayerDataSyncPayload.TYPE,
                // The codec used to read/write the payload
                PlayerDataSyncPayload.STREAM_CODEC,
                // A reference to the payload's handling method
                (payload, context) -> payload.handle(context));

        registrar.playToClient(
                OpenFactionSelectPayload.TYPE,
                OpenFactionSelectPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        // Server-bound, like the purchase and ransom-response payloads below; all the other
        // registrations here are client-bound.
        registrar.playToServer(
                FactionPickPayload.TYPE,
                FactionPickPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToClient(OpenBlackMarketPayload.TYPE, OpenBlackMarketPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToServer(PurchaseMarketItemPayload.TYPE, PurchaseMarketItemPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToClient(ZoneSyncPayload.TYPE, ZoneSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToClient(OpenRansomPayload.TYPE, OpenRansomPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToServer(RansomResponsePayload.TYPE, RansomResponsePayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToClient(OpenAssociationPayload.TYPE, OpenAssociationPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
    }
}

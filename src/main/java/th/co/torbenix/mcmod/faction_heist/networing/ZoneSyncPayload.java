/*
 * Mirrors the server's zone list onto clients. snapshot serialises every zone from ZoneManager
 * into one compound under "zones", keying each entry by its list index, and the packet ships that
 * compound whole. On a client, handle replaces the local ZoneManager list with zones rebuilt from
 * those entries.
 */
package th.co.torbenix.mcmod.faction_heist.networing;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;

import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;

public record ZoneSyncPayload(CompoundTag nbt) implements CustomPacketPayload {
    public static final Type<ZoneSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("faction_heist", "zone_sync")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, ZoneSyncPayload::nbt,
                    ZoneSyncPayload::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Keys are the decimal list indices, so three zones give entries "0", "1" and "2". An empty
     * zone list still produces an empty "zones" compound, which clears the list on the client.
     */
    public static ZoneSyncPayload snapshot() {
        CompoundTag nbt = new CompoundTag();
        CompoundTag zones = new CompoundTag();
        List<Zone> list = ZoneManager.getZones();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag z = new CompoundTag();
            list.get(i).saveNBT(z);
            zones.put(String.valueOf(i), z);
        }
        nbt.put("zones", zones);
        return new ZoneSyncPayload(nbt);
    }

    public void handle(IPayloadContext ctx) {
        if (!ctx.flow().isClientbound()) return;
        // A server in this process (single player) already holds this very list; refilling it from
        // the client thread would race the server thread.
        if (ServerLifecycleHooks.getCurrentServer() != null) return;
        // Clearing and refilling run together in one queued task on the main thread, so the list
        // is replaced wholesale and zones absent from the packet disappear locally. Each entry
        // becomes a fresh Zone filled through loadNBT.
        ctx.enqueueWork(() -> {
            ZoneManager.getZones().clear();
            CompoundTag zones = this.nbt.getCompound("zones");
            for (String key : zones.getAllKeys()) {
                Zone zone = new Zone();
                zone.loadNBT(zones.getCompound(key));
                ZoneManager.getZones().add(zone);
            }
        });
    }
}

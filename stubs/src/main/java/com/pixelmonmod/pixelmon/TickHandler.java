// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.TickHandler: the players queued to be shown the starter list.
package com.pixelmonmod.pixelmon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;

public class TickHandler {
    private static final Set<UUID> STARTER_LIST = new HashSet<>();

    public static synchronized void registerStarterList(ServerPlayer player) { STARTER_LIST.add(player.getUUID()); }

    public static synchronized void deregisterStarterList(ServerPlayer player) { STARTER_LIST.remove(player.getUUID()); }

    /** As Pixelmon's tick does, the list is shown only while the player's party has no starter picked. */
    public static synchronized boolean isShowingStarterList(ServerPlayer player) {
        return STARTER_LIST.contains(player.getUUID()) && !StorageProxy.getPartyNow(player).starterPicked;
    }
}

// Stand-in for Pixelmon's main class com.pixelmonmod.pixelmon.Pixelmon: its event bus (the real neoforged bus),
// and the NeoForge hooks that save and drop the players' Pixelmon storage.
package com.pixelmonmod.pixelmon;

import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class Pixelmon {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        NeoForge.EVENT_BUS.addListener(LevelEvent.Save.class, StorageProxy::onLevelSave);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, StorageProxy::onLevelUnload);
    }
}

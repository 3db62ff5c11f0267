// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent: a player throws a Poké Ball
// (cancellable).
package com.pixelmonmod.pixelmon.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ThrowPokeballEvent extends Event implements ICancellableEvent {
    public final Player player;
    public final boolean usedInBattle;

    public ThrowPokeballEvent(Player player, boolean usedInBattle) {
        this.player = player;
        this.usedInBattle = usedInBattle;
    }
}

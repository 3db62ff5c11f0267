// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.events.PixelmonTradeEvent: two players are about to trade
// (Pre, cancellable).
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PixelmonTradeEvent extends Event {
    private final ServerPlayer player1, player2;
    private final Pokemon pokemon1, pokemon2;

    protected PixelmonTradeEvent(ServerPlayer player1, ServerPlayer player2, Pokemon pokemon1, Pokemon pokemon2) {
        this.player1 = player1;
        this.player2 = player2;
        this.pokemon1 = pokemon1;
        this.pokemon2 = pokemon2;
    }

    public ServerPlayer getPlayer1() { return player1; }
    public ServerPlayer getPlayer2() { return player2; }
    public Pokemon getPokemon1() { return pokemon1; }
    public Pokemon getPokemon2() { return pokemon2; }

    public static class Pre extends PixelmonTradeEvent implements ICancellableEvent {
        public Pre(ServerPlayer player1, ServerPlayer player2, Pokemon pokemon1, Pokemon pokemon2) {
            super(player1, player2, pokemon1, pokemon2);
        }
    }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.config.starter.StarterList: the starters a new player picks from.
// pick runs through the mod's mixin handlers that ModLoader applied to it, as the woven class does in the game.
package com.pixelmonmod.pixelmon.config.starter;

import com.pixelmonmod.pixelmon.TickHandler;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

public class StarterList {
    private static final String[] STARTERS = {"Bulbasaur", "Charmander", "Squirtle", "Pikachu", "Eevee"};

    /**
     * The player picks starter {@code i}, offered when {@code starters[i]} is true: it joins the party at level 5 with the
     * player as trainer. False when already picked, not offered, or the party is full.
     */
    public static boolean pick(ServerPlayer player, int i, boolean[] starters) {
        return ModLoader.wrapped(StarterList.class, "pick",
                args -> originalPick((ServerPlayer) args[0], (int) args[1], (boolean[]) args[2]), player, i, starters);
    }

    private static boolean originalPick(ServerPlayer player, int i, boolean[] starters) {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party.starterPicked || i < 0 || i >= STARTERS.length || i >= starters.length || !starters[i]) return false;
        Pokemon starter = PokemonBuilder.builder().species(STARTERS[i]).level(5).build();
        starter.setOriginalTrainer(player.getUUID());
        if (!party.add(starter)) return false;
        party.starterPicked = true;
        TickHandler.deregisterStarterList(player);
        return true;
    }
}

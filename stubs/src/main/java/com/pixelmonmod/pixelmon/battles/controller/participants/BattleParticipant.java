// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant: one side's member
// of a battle and the Pokémon it fights with.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.LivingEntity;

public abstract class BattleParticipant {
    public PixelmonWrapper[] allPokemon;

    protected BattleParticipant(Pokemon[] pokemon) {
        allPokemon = Arrays.stream(pokemon).map(PixelmonWrapper::new).toArray(PixelmonWrapper[]::new);
    }

    public abstract LivingEntity getEntity();
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant: wild
// Pokémon in battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.LivingEntity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final PixelmonEntity[] entities;

    public WildPixelmonParticipant(PixelmonEntity... entities) {
        super(Arrays.stream(entities).map(PixelmonEntity::getPokemon).toArray(Pokemon[]::new));
        this.entities = entities;
    }

    @Override
    public LivingEntity getEntity() { return entities[0]; }
}

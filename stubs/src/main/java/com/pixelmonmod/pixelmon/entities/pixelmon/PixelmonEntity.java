// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity: a Pokémon out in the world.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends Mob {
    private final Pokemon pokemon;
    private final boolean boss;

    public PixelmonEntity(Level level, Pokemon pokemon, boolean boss) {
        super(level);
        this.pokemon = pokemon;
        this.boss = boss;
        this.name = pokemon.getSpecies().getName();
    }

    public Pokemon getPokemon() { return pokemon; }

    public boolean isBoss() { return boss; }
}

// Stand-in for Pixelmon's com.pixelmonmod.api.pokemon.PokemonSpecification: species, level, shiny and boss of a spawn.
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.level.Level;

public class PokemonSpecification {
    private final String species;
    private final Integer level;
    private final boolean shiny;
    private final boolean boss;

    PokemonSpecification(String species, Integer level, boolean shiny, boolean boss) {
        this.species = species;
        this.level = level;
        this.shiny = shiny;
        this.boss = boss;
    }

    /** A new Pokémon to this spec, as an entity in {@code level} (not yet added to it). */
    public PixelmonEntity create(Level level) {
        PokemonBuilder builder = PokemonBuilder.builder().species(species).shiny(shiny);
        if (this.level != null) builder.level(this.level);
        return new PixelmonEntity(level, builder.build(), boss);
    }
}

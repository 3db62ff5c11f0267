// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder: builds a new Pokémon.
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public class PokemonBuilder {
    private Species species;
    private int level = 5;
    private boolean shiny;

    public static PokemonBuilder builder() { return new PokemonBuilder(); }

    /** An unknown species name throws IllegalArgumentException. */
    public PokemonBuilder species(String name) {
        species = Species.byName(name);
        if (species == null) throw new IllegalArgumentException("Unknown species '" + name + "'");
        return this;
    }

    public PokemonBuilder randomSpecies() {
        species = Species.random();
        return this;
    }

    public PokemonBuilder level(int level) {
        if (level < 1 || level > 100) throw new IllegalArgumentException("Level out of range: " + level);
        this.level = level;
        return this;
    }

    public PokemonBuilder shiny(boolean shiny) {
        this.shiny = shiny;
        return this;
    }

    /** A new Pokémon with a fresh UUID, full health and no trainer; level 5 unless set. */
    public Pokemon build() {
        if (species == null) throw new IllegalStateException("No species given");
        return new Pokemon(UUID.randomUUID(), species, level, shiny);
    }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory: rebuilds a Pokémon from its NBT.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class PokemonFactory {
    /** Reads what {@link Pokemon#writeToNBT} wrote; an unknown species throws IllegalArgumentException. */
    public static Pokemon create(CompoundTag nbt, HolderLookup.Provider registries) {
        Species species = Species.byName(nbt.getString("Species"));
        if (species == null) throw new IllegalArgumentException("Unknown species '" + nbt.getString("Species") + "'");
        if (!nbt.hasUUID("UUID")) throw new IllegalArgumentException("Pokemon NBT without a UUID");
        Pokemon p = new Pokemon(nbt.getUUID("UUID"), species, nbt.getInt("Level"), nbt.getBoolean("Shiny"));
        p.health = nbt.getInt("Health");
        if (nbt.hasUUID("OT")) p.originalTrainer = nbt.getUUID("OT");
        p.persistentData = nbt.getCompound("PersistentData").copy();
        return p;
    }
}

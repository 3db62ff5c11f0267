// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.pokemon.Pokemon: one Pokémon's data, its storage slot and NBT form.
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class Pokemon {
    UUID uuid;
    Species species;
    int level;
    boolean shiny;
    UUID originalTrainer;
    int health;
    CompoundTag persistentData = new CompoundTag();
    private PokemonStorage storage;
    private StoragePosition position;

    Pokemon(UUID uuid, Species species, int level, boolean shiny) {
        this.uuid = uuid;
        this.species = species;
        this.level = level;
        this.shiny = shiny;
        // Max HP in this stub is 10 + 2 × level, so a level 50 Pokémon starts with 110; Pixelmon
        // derives it from the species' base stats, IVs and EVs as well as level.
        this.health = getMaxHealth();
    }

    public UUID getUUID() { return uuid; }
    public Species getSpecies() { return species; }
    public int getPokemonLevel() { return level; }
    public boolean isShiny() { return shiny; }
    public boolean isLegendary() { return species.isLegendary(); }
    public boolean isMythical() { return species.isMythical(); }
    public boolean isUltraBeast() { return species.isUltraBeast(); }

    public UUID getOriginalTrainerUUID() { return originalTrainer; }
    public void setOriginalTrainer(UUID trainer) { originalTrainer = trainer; }

    public CompoundTag getPersistentData() { return persistentData; }

    /** HP grows with level. */
    private int getMaxHealth() { return 10 + 2 * level; }
    /** Battle damage: 0 faints the Pokémon. */
    public void setHealth(int health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public boolean isFainted() { return health <= 0; }
    public void heal() { health = getMaxHealth(); }

    public PokemonStorage getStorage() { return storage; }
    public StoragePosition getPosition() { return position; }

    public void setStorage(PokemonStorage storage, StoragePosition position) {
        this.storage = storage;
        this.position = position;
    }

    /** Writes this Pokémon into {@code nbt}; {@link PokemonFactory#create} reads it back. */
    public CompoundTag writeToNBT(CompoundTag nbt, HolderLookup.Provider registries) {
        nbt.putUUID("UUID", uuid);
        nbt.putString("Species", species.getName());
        nbt.putInt("Level", level);
        nbt.putBoolean("Shiny", shiny);
        nbt.putInt("Health", health);
        if (originalTrainer != null) nbt.putUUID("OT", originalTrainer);
        nbt.put("PersistentData", persistentData.copy());
        return nbt;
    }

    @Override public String toString() { return species.getName() + " lvl " + level + " " + uuid; }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.PokemonStorage: slots of Pokémon owned by one UUID.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public abstract class PokemonStorage implements Iterable<Pokemon> {
    public final UUID uuid;

    protected PokemonStorage(UUID uuid) { this.uuid = uuid; }

    /** Every slot position, in fill order. */
    public abstract List<StoragePosition> getAllPositions();

    protected abstract Pokemon[] slots(StoragePosition pos);

    protected abstract int index(StoragePosition pos);

    public Pokemon get(StoragePosition pos) { return slots(pos)[index(pos)]; }

    /** Puts {@code pokemon} (or nothing) in the slot; the one it replaces loses its storage link. */
    public void set(StoragePosition pos, Pokemon pokemon) {
        Pokemon[] slots = slots(pos);
        int i = index(pos);
        Pokemon old = slots[i];
        if (old != null && old != pokemon && old.getStorage() == this) old.setStorage(null, null);
        slots[i] = pokemon;
        if (pokemon != null) pokemon.setStorage(this, pos);
    }

    /** Puts the Pokémon in the first empty slot; false when every slot is taken. */
    public boolean add(Pokemon pokemon) {
        for (StoragePosition pos : getAllPositions()) {
            if (get(pos) == null) {
                set(pos, pokemon);
                return true;
            }
        }
        return false;
    }

    /** One entry per slot, null where empty. */
    public Pokemon[] getAll() {
        List<StoragePosition> all = getAllPositions();
        Pokemon[] out = new Pokemon[all.size()];
        for (int i = 0; i < out.length; i++) out[i] = get(all.get(i));
        return out;
    }

    public void clear() {
        for (StoragePosition pos : getAllPositions()) set(pos, null);
    }

    /** The Pokémon held, skipping empty slots. */
    @Override
    public Iterator<Pokemon> iterator() {
        return new ArrayList<>(Arrays.stream(getAll()).filter(Objects::nonNull).toList()).iterator();
    }
}

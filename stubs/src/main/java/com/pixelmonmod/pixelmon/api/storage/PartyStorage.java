// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.PartyStorage: a party of six slots (box -1).
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PartyStorage extends PokemonStorage {
    private final Pokemon[] party = new Pokemon[6];

    public PartyStorage(UUID uuid) { super(uuid); }

    @Override
    public List<StoragePosition> getAllPositions() {
        List<StoragePosition> out = new ArrayList<>();
        for (int i = 0; i < party.length; i++) out.add(new StoragePosition(-1, i));
        return out;
    }

    @Override
    protected Pokemon[] slots(StoragePosition pos) {
        if (pos.box != -1) throw new IllegalArgumentException("Not a party position: " + pos);
        return party;
    }

    @Override
    protected int index(StoragePosition pos) {
        if (pos.order < 0 || pos.order >= party.length) throw new IllegalArgumentException("No party slot " + pos);
        return pos.order;
    }
}

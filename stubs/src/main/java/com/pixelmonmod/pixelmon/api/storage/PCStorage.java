// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.PCStorage: a PC of boxes of 30 slots.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public class PCStorage extends PokemonStorage {
    public static final int BOX_SIZE = 30;
    private final Pokemon[][] boxes;
    private int lastBox;

    public PCStorage(UUID uuid, int boxCount) {
        super(uuid);
        boxes = new Pokemon[boxCount][BOX_SIZE];
    }

    /** The stand-in has no client to send the PC to, so there is nothing to prepare. */
    public void initialize(ServerPlayer player) { }

    /** The box a Pokémon was last put in. */
    public int getLastBox() { return lastBox; }

    @Override
    public List<StoragePosition> getAllPositions() {
        List<StoragePosition> out = new ArrayList<>();
        for (int b = 0; b < boxes.length; b++) for (int i = 0; i < BOX_SIZE; i++) out.add(new StoragePosition(b, i));
        return out;
    }

    @Override
    protected Pokemon[] slots(StoragePosition pos) {
        if (pos.box < 0 || pos.box >= boxes.length) throw new IllegalArgumentException("No PC box " + pos);
        return boxes[pos.box];
    }

    @Override
    protected int index(StoragePosition pos) {
        if (pos.order < 0 || pos.order >= BOX_SIZE) throw new IllegalArgumentException("No PC slot " + pos);
        return pos.order;
    }

    @Override
    public void set(StoragePosition pos, Pokemon pokemon) {
        super.set(pos, pokemon);
        if (pokemon != null) lastBox = pos.box;
    }

    public Pokemon findOne(Predicate<Pokemon> test) {
        for (Pokemon p : getAll()) if (test.test(p)) return p;
        return null;
    }

    /** Where this PC holds the Pokémon, or null. */
    public StoragePosition getPosition(Pokemon pokemon) {
        StoragePosition pos = pokemon == null ? null : pokemon.getPosition();
        return pos != null && pokemon.getStorage() == this && get(pos) == pokemon ? pos : null;
    }
}

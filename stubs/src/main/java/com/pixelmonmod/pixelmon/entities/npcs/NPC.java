// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.entities.npcs.NPC: a mob with its own party.
package com.pixelmonmod.pixelmon.entities.npcs;

import com.pixelmonmod.pixelmon.api.storage.PartyStorage;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NPC extends Mob {
    private final PartyStorage party = new PartyStorage(getUUID());

    public NPC(Level level) {
        super(level);
        this.name = "NPC";
    }

    public PartyStorage getParty() { return party; }
}

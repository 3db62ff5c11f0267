// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.controller.participants.EntityParticipant: an entity (such as
// an NPC) fighting with Pokémon from its storage.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;

import net.minecraft.world.entity.LivingEntity;

public class EntityParticipant extends BattleParticipant {
    private final LivingEntity entity;

    private EntityParticipant(LivingEntity entity, Pokemon[] pokemon) {
        super(pokemon);
        this.entity = entity;
    }

    @Override
    public LivingEntity getEntity() { return entity; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private LivingEntity entity;
        private PartyStorage storage;
        private Pokemon[] pokemon;

        public Builder entity(LivingEntity entity) {
            this.entity = entity;
            return this;
        }

        public Builder storage(PartyStorage storage) {
            this.storage = storage;
            return this;
        }

        public Builder pokemon(Pokemon... pokemon) {
            this.pokemon = pokemon;
            return this;
        }

        /** Without Pokémon given, the storage's members that have not fainted fight. */
        public EntityParticipant build() {
            if (entity == null) throw new IllegalStateException("No entity given");
            Pokemon[] team = pokemon != null ? pokemon : storage == null ? new Pokemon[0]
                    : Arrays.stream(storage.getAll()).filter(p -> p != null && !p.isFainted()).toArray(Pokemon[]::new);
            return new EntityParticipant(entity, team);
        }
    }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant: a player in battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class PlayerParticipant extends BattleParticipant {
    public final ServerPlayer player;

    /** With no Pokémon given, the player fights with every party member that has not fainted. */
    public PlayerParticipant(ServerPlayer player, Pokemon... pokemon) {
        super(pokemon.length > 0 ? pokemon : Arrays.stream(StorageProxy.getPartyNow(player).getAll())
                .filter(p -> p != null && !p.isFainted()).toArray(Pokemon[]::new));
        this.player = player;
    }

    @Override
    public LivingEntity getEntity() { return player; }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent: a battle ended with these results.
package com.pixelmonmod.pixelmon.api.events.battles;

import java.util.Map;
import java.util.Optional;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class BattleEndEvent extends Event {
    private final BattleController battle;
    private final Map<BattleParticipant, BattleResults> results;

    public BattleEndEvent(BattleController battle, Map<BattleParticipant, BattleResults> results) {
        this.battle = battle;
        this.results = Map.copyOf(results);
    }

    public BattleController getBattleController() { return battle; }

    /** The result of the player's participant, if the player fought in this battle. */
    public Optional<BattleResults> getResult(ServerPlayer player) {
        for (Map.Entry<BattleParticipant, BattleResults> e : results.entrySet()) {
            if (e.getKey() instanceof PlayerParticipant pp && pp.player.getUUID().equals(player.getUUID())) {
                return Optional.ofNullable(e.getValue());
            }
        }
        return Optional.empty();
    }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent: a battle is starting (Pre,
// cancellable) or has started (Post).
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BattleStartedEvent extends Event {
    private final BattleParticipant[] teamOne, teamTwo;

    protected BattleStartedEvent(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public BattleParticipant[] getTeamOne() { return teamOne; }
    public BattleParticipant[] getTeamTwo() { return teamTwo; }

    public static class Pre extends BattleStartedEvent implements ICancellableEvent {
        public Pre(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) { super(teamOne, teamTwo); }
    }

    public static class Post extends BattleStartedEvent {
        private final BattleController battle;

        public Post(BattleController battle, BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
            super(teamOne, teamTwo);
            this.battle = battle;
        }

        public BattleController getBattleController() { return battle; }
    }
}

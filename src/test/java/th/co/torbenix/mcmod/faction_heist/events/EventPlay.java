package th.co.torbenix.mcmod.faction_heist.events;

import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

/** Starting a battle as Pixelmon does, for the event tests. */
final class EventPlay {
    private EventPlay() {
    }

    /** Starts a battle as Pixelmon does; null when a listener cancelled it. */
    static BattleController battle(BattleParticipant one, BattleParticipant two) {
        return BattleBuilder.builder().teamOne(one).teamTwo(two).start().join();
    }
}

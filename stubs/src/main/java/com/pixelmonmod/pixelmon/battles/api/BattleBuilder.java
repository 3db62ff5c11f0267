// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.api.BattleBuilder: sets up and starts a battle.
package com.pixelmonmod.pixelmon.battles.api;

import java.util.concurrent.CompletableFuture;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.events.npc.NPCEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.core.RegistryAccess;

public class BattleBuilder {
    private BattleParticipant[] teamOne, teamTwo;
    private BattleType battleType = BattleType.SINGLE;
    private BattleRules rules = BattleRules.empty();

    public static BattleBuilder builder() { return new BattleBuilder(); }

    public BattleBuilder teamOne(BattleParticipant... team) {
        teamOne = team;
        return this;
    }

    public BattleBuilder teamTwo(BattleParticipant... team) {
        teamTwo = team;
        return this;
    }

    public BattleBuilder setBattleType(BattleType type) {
        battleType = type;
        return this;
    }

    public BattleBuilder rules(BattleRules rules) {
        this.rules = rules;
        return this;
    }

    /** The stand-in battle needs no registries. */
    public BattleBuilder registryAccess(RegistryAccess registries) { return this; }

    /**
     * Posts NPCEvent.StartBattle for each NPC and player, then BattleStartedEvent.Pre; if none is cancelled the battle is
     * registered and BattleStartedEvent.Post posted. Completes with the battle, with null when cancelled, or
     * exceptionally when the teams are missing or a listener throws.
     */
    public CompletableFuture<BattleController> start() {
        try {
            if (teamOne == null || teamTwo == null || teamOne.length == 0 || teamTwo.length == 0)
                throw new IllegalStateException("Both teams need a participant");
            BattleController battle = new BattleController(teamOne, teamTwo, battleType, rules);
            for (BattleParticipant npcSide : battle.participants) {
                if (!(npcSide.getEntity() instanceof NPC npc)) continue;
                for (BattleParticipant bp : battle.participants) {
                    if (bp instanceof PlayerParticipant pp
                            && Pixelmon.EVENT_BUS.post(new NPCEvent.StartBattle(npc, pp.player)).isCanceled()) {
                        return CompletableFuture.completedFuture(null);
                    }
                }
            }
            if (Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Pre(teamOne, teamTwo)).isCanceled()) {
                return CompletableFuture.completedFuture(null);
            }
            BattleRegistry.registerBattle(battle);
            Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Post(battle, teamOne, teamTwo));
            return CompletableFuture.completedFuture(battle);
        } catch (Throwable t) {
            return CompletableFuture.failedFuture(t);
        }
    }
}

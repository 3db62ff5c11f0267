// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.controller.BattleController: a running battle. The stand-in
// plays no turns: the host ends it with the results.
package com.pixelmonmod.pixelmon.battles.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.npc.NPCEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

public class BattleController {
    /** Set when the battle is registered. */
    public int battleIndex = -1;
    public final List<BattleParticipant> participants = new ArrayList<>();
    public final BattleType battleType;
    public final BattleRules rules;

    public BattleController(BattleParticipant[] teamOne, BattleParticipant[] teamTwo, BattleType battleType, BattleRules rules) {
        participants.addAll(List.of(teamOne));
        participants.addAll(List.of(teamTwo));
        this.battleType = battleType;
        this.rules = rules;
    }

    /**
     * Ends the battle: posts BattleEndEvent, then NPCEvent.EndBattle for each NPC and player in it, and unregisters it.
     */
    public void endBattle(Map<BattleParticipant, BattleResults> results) {
        Pixelmon.EVENT_BUS.post(new BattleEndEvent(this, results));
        for (BattleParticipant npcSide : participants) {
            if (!(npcSide.getEntity() instanceof NPC npc)) continue;
            for (BattleParticipant bp : participants) {
                if (bp instanceof PlayerParticipant pp) {
                    Pixelmon.EVENT_BUS.post(new NPCEvent.EndBattle(npc, pp.player, this, results.get(npcSide), results.get(pp)));
                }
            }
        }
        BattleRegistry.unregisterBattle(this);
    }
}

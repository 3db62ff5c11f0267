// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.battles.BattleResults: how a battle ended for one participant.
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleResults {
    VICTORY, DEFEAT, DRAW, FLEE
}

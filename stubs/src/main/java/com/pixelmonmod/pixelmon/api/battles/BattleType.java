// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.battles.BattleType: how many Pokémon per side fight at once.
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleType {
    SINGLE, DOUBLE, TRIPLE
}

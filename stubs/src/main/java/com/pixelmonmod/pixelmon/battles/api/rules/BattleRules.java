// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.api.rules.BattleRules: a battle's rule set (no clauses here).
package com.pixelmonmod.pixelmon.battles.api.rules;

public class BattleRules {
    private BattleRules() { }

    /** Rules with no clauses. */
    public static BattleRules empty() { return new BattleRules(); }
}

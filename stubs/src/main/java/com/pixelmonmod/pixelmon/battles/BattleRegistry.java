// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.battles.BattleRegistry: the running battles, by index.
package com.pixelmonmod.pixelmon.battles;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class BattleRegistry {
    private static final Map<Integer, BattleController> BATTLES = new LinkedHashMap<>();
    private static int nextIndex;

    /** Gives the battle its index and records it. */
    public static synchronized void registerBattle(BattleController battle) {
        battle.battleIndex = nextIndex++;
        BATTLES.put(battle.battleIndex, battle);
    }

    public static synchronized void unregisterBattle(BattleController battle) { BATTLES.remove(battle.battleIndex); }

    /** The running battle the entity takes part in, or null. */
    public static synchronized BattleController getBattle(Entity entity) {
        for (BattleController battle : BATTLES.values()) {
            for (BattleParticipant p : battle.participants) {
                if (p.getEntity() != null && p.getEntity().getUUID().equals(entity.getUUID())) return battle;
            }
        }
        return null;
    }

    public static boolean inBattle(ServerPlayer player) { return getBattle(player) != null; }
}

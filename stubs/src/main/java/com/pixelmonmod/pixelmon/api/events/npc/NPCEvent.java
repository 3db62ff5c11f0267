// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.events.npc.NPCEvent: an NPC's battle starts (cancellable) or ends.
package com.pixelmonmod.pixelmon.api.events.npc;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class NPCEvent extends Event {
    private final NPC npc;

    protected NPCEvent(NPC npc) { this.npc = npc; }

    public NPC getNPC() { return npc; }

    public static class StartBattle extends NPCEvent implements ICancellableEvent {
        private final Player player;

        public StartBattle(NPC npc, Player player) {
            super(npc);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    public static class EndBattle extends NPCEvent {
        private final Player player;
        private final BattleController battle;
        private final BattleResults npcResults, playerResults;

        public EndBattle(NPC npc, Player player, BattleController battle, BattleResults npcResults, BattleResults playerResults) {
            super(npc);
            this.player = player;
            this.battle = battle;
            this.npcResults = npcResults;
            this.playerResults = playerResults;
        }

        public Player getPlayer() { return player; }
        public BattleController getBattleController() { return battle; }
        public BattleResults getNPCResults() { return npcResults; }
        public BattleResults getPlayerResults() { return playerResults; }
    }
}

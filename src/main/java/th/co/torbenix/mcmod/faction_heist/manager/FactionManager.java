package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.TickHandler;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Moves a player between factions, swapping the party and PC so each faction keeps its own
 * Pokemon.
 */
public class FactionManager {
 public enum JoinResult { OK, INVALID, ALREADY_IN_FACTION, LOCKED, STASH_FAILED }
 public static JoinResult join(ServerPlayer p, EnumFaction f, boolean admin) {
 if(f==EnumFaction.NONE) return JoinResult.INVALID;
 IPlayerData d=PlayerDataProvider.loadData(p);
 EnumFaction old=d.getFaction();
 if(old==f) return JoinResult.ALREADY_IN_FACTION;
 // Only a first join from NONE is free; leaving a real faction needs admin or the config switch.
 if(old!=EnumFaction.NONE && !admin && !Config.ALLOW_FACTION_CHANGE.get()) return JoinResult.LOCKED;
 // Stash runs before the faction is written, so the files are keyed by the faction being left.
 // A failed write keeps the faction, since restore would replace the unsaved party or PC.
 if(!FactionPartyStore.stash(p,old)) return JoinResult.STASH_FAILED;
 if(!FactionPcStore.stash(p,old)){ FactionPartyStore.restore(p,old); return JoinResult.STASH_FAILED;}
 PlayerDataProvider.modifyData(p,x->x.setFaction(f));
 PlayerPartyStorage pps=StorageProxy.getPartyNow(p);
 // d was loaded before the change, so starterPicked is read per target faction, not from the new
 // faction field.
 if(pps!=null){ pps.starterPicked=d.getStarterPicked(f); pps.initialize(p);}
 FactionPartyStore.restore(p,f);
 FactionPcStore.restore(p,f);
 // Deregister first so the starter list is not registered twice for the same player.
 if(!d.getStarterPicked(f)){ TickHandler.deregisterStarterList(p); TickHandler.registerStarterList(p);}
 return JoinResult.OK;
 }
}

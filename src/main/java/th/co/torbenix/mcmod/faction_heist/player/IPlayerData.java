/*
 * Declares the per-player state the mod tracks: faction membership, a per-faction starter flag,
 * trainer and rocket ranks, reputation, infamy, a dark coin balance, a short list of safe slot
 * numbers, named integer counters and the epoch day of the last daily reset. saveNBT and loadNBT
 * convert the whole state to and from one CompoundTag so it can be stored on the player and sent
 * over the network.
 */
package th.co.torbenix.mcmod.faction_heist.player;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

public interface IPlayerData {

    EnumFaction getFaction();
    void setFaction(EnumFaction faction);

    boolean getStarterPicked(EnumFaction faction);
    void setStarterPicked(EnumFaction faction, boolean starterPicked);

    boolean isTrainer();
    boolean isRocket();

    EnumRank.TrainerRank getTrainerRank();
    void setTrainerRank(EnumRank.TrainerRank rank);

    EnumRank.RocketRank getRocketRank();
    void setRocketRank(EnumRank.RocketRank rank);

    int getReputation();
    void setReputation(int reputation);

    int getInfamy();
    void setInfamy(int infamy);

    long getDarkCoins();
    void setDarkCoins(long amount);

    int[] getSafeSlots();
    boolean addSafeSlot(int slot);
    boolean removeSafeSlot(int slot);
    boolean isSlotSafe(int slot);

    int getCounter(String key);
    void setCounter(String key, int value);
    void incrementCounter(String key, int delta);
    Map<String, Integer> getAllCounters();

    long getDailyResetEpochDay();
    void setDailyResetEpochDay(long day);

    void saveNBT(CompoundTag nbt);
    void loadNBT(CompoundTag nbt);
}

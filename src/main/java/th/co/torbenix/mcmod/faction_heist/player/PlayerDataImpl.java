/*
 * Holds one player's faction state in plain fields and converts it to and from a CompoundTag. A
 * fresh instance has faction NONE, the BEGINNER and ROOKIE ranks, zero balances, no safe slots, no
 * counters, and every faction marked as not having picked a starter. Safe slots live in a fixed
 * six-entry array whose first safe_slot_count entries are live. addSafeSlot and removeSafeSlot
 * keep those live entries unique and contiguous, and loadNBT clamps the count to the range zero to
 * six.
 */
package th.co.torbenix.mcmod.faction_heist.player;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

public class PlayerDataImpl implements IPlayerData {
    private static final String KEY_FACTION = "faction";
    private static final String KEY_STARTER_PICKED = "picked_";
    private static final String KEY_TRAINER_RANK = "trainer_rank";
    private static final String KEY_ROCKET_RANK = "rocket_rank";
    private static final String KEY_REPUTATION = "reputation";
    private static final String KEY_INFAMY = "infamy";
    private static final String KEY_DARK_COINS = "dark_coins";
    private static final String KEY_SAFE_SLOT_COUNT = "safe_slot_count";
    private static final String KEY_SAFE_SLOTS = "safe_slots";

    /**
     * The constructor fills this with false for every EnumFaction, and loadNBT does the same
     * again. setStarterPicked takes a primitive boolean, so getStarterPicked always finds a
     * non-null entry to unbox.
     */
    private final HashMap<EnumFaction, Boolean> starterPicked;
    private EnumFaction faction;
    private EnumRank.TrainerRank trainer_rank;
    private EnumRank.RocketRank rocket_rank;
    private int reputation;
    private int infamy;
    private long dark_coins;
    /**
     * Capacity of safe_slots; addSafeSlot refuses a seventh slot, and loadNBT clamps the stored
     * count to this value.
     */
    private static final int MAX_SAFE_SLOTS = 6;
    private int safe_slot_count;
    /**
     * Only indices below safe_slot_count are live. Entries past it are zero, from the constructor
     * or from removal, but saveNBT still writes them.
     */
    private int[] safe_slots;

    public PlayerDataImpl() {
        this.faction = EnumFaction.NONE;
        this.starterPicked = new HashMap<>();
        this.trainer_rank = EnumRank.TrainerRank.BEGINNER;
        this.rocket_rank = EnumRank.RocketRank.ROOKIE;
        this.reputation = 0;
        this.infamy = 0;
        this.dark_coins = 0;
        this.safe_slot_count = 0;
        this.safe_slots = new int[MAX_SAFE_SLOTS];
        for (EnumFaction faction : EnumFaction.values()) {
            this.starterPicked.put(faction, false);
        }
    }

    @Override
    public EnumFaction getFaction() {
        return faction;
    }

    @Override
    public void setFaction(EnumFaction faction) {
        this.faction = faction;
    }

    @Override
    public boolean getStarterPicked(EnumFaction faction) {
        return this.starterPicked.get(faction);
    }

    @Override
    public void setStarterPicked(EnumFaction faction, boolean starterPicked) {
        this.starterPicked.put(faction, starterPicked);
    }

    @Override
    public boolean isTrainer() {
        return (this.faction == EnumFaction.TRAINER);
    }

    @Override
    public boolean isRocket() {
        return (this.faction == EnumFaction.ROCKET);
    }

    @Override
    public EnumRank.TrainerRank getTrainerRank() {
        return trainer_rank;
    }

    @Override
    public void setTrainerRank(EnumRank.TrainerRank rank) {
        this.trainer_rank = rank;
    }

    @Override
    public EnumRank.RocketRank getRocketRank() {
        return rocket_rank;
    }

    @Override
    public void setRocketRank(EnumRank.RocketRank rank) {
        this.rocket_rank = rank;
    }

    @Override
    public int getReputation() {
        return reputation;
    }

    @Override
    public void setReputation(int reputation) {
        // Negative input is clamped, so setReputation(-5) stores 0; setInfamy and setDarkCoins
        // below do the same. loadNBT assigns these fields directly and does not apply this clamp.
        this.reputation = Math.max(reputation, 0);
    }

    @Override
    public int getInfamy() {
        return infamy;
    }

    @Override
    public void setInfamy(int infamy) {
        this.infamy = Math.max(infamy, 0);
    }

    @Override
    public long getDarkCoins() {
        return dark_coins;
    }

    @Override
    public void setDarkCoins(long amount) {
        this.dark_coins = Math.max(amount, 0);
    }

    @Override
    public int[] getSafeSlots() {
        // Returns a copy of only the live prefix, so callers cannot change the stored array and
        // never see the zero padding. With no safe slots the result is an empty array.
        return Arrays.copyOfRange(this.safe_slots, 0, this.safe_slot_count);
    }

    @Override
    public boolean addSafeSlot(int slot) {
        // Limit check
        if (this.safe_slot_count >= MAX_SAFE_SLOTS) return false;
        // Dedupe
        if (isSlotSafe(slot)) return false;
        this.safe_slots[this.safe_slot_count++] = slot;
        return true;
    }

    @Override
    public boolean removeSafeSlot(int slot) {
        // Shifts the later entries left to close the gap, keeping the live prefix contiguous and
        // in insertion order. Example: live [3, 7, 9] with count 3; removing 7 finds index 1,
        // copies 9 into index 1, drops the count to 2 and zeroes index 2, giving [3, 9, 0].
        // Returns false if the slot is not present.
        int found = -1;
        for (int i = 0; i < this.safe_slot_count; i++) {
            if (this.safe_slots[i] == slot) { found = i; break; }
        }
        if (found < 0) return false;
        for (int i = found; i < this.safe_slot_count - 1; i++) {
            this.safe_slots[i] = this.safe_slots[i + 1];
        }
        this.safe_slots[--this.safe_slot_count] = 0; // clear tail
        return true;
    }

    @Override
    public boolean isSlotSafe(int slot) {
        for (int i = 0; i < this.safe_slot_count; i++) {
            if (this.safe_slots[i] == slot) return true;
        }
        return false;
    }

    /**
     * Named counters. An absent key reads as 0, so setCounter with a value of zero or less removes
     * the key instead of storing it.
     */
    private final HashMap<String, Integer> counters = new HashMap<>();

    @Override public int getCounter(String key) { return counters.getOrDefault(key, 0); }

    @Override public void setCounter(String key, int value) {
        if (value <= 0) counters.remove(key); else counters.put(key, value);
    }

    @Override public void incrementCounter(String key, int delta) {
        // Adds delta to the stored value, or stores delta alone when the key is absent. Unlike
        // setCounter, a result of zero or below stays in the map, and getCounter returns it
        // unchanged.
        counters.merge(key, delta, Integer::sum);
    }

    /**
     * Returns an unmodifiable copy, so later counter changes do not show through it.
     */
    @Override public Map<String, Integer> getAllCounters() { return Map.copyOf(counters); }

    /**
     * Epoch day written by setDailyResetEpochDay; it stays 0 until it is set or loaded.
     */
    private long dailyResetDay = 0L;

    @Override public long getDailyResetEpochDay() { return dailyResetDay; }
    @Override public void setDailyResetEpochDay(long day) { this.dailyResetDay = day; }


    private static final String KEY_COUNTERS = "counters";
    private static final String KEY_DAILY_RESET = "daily_reset_day";
    @Override
    public void saveNBT(CompoundTag nbt) {
        // Enum fields are stored by constant name and must match an existing constant when loaded.
        // Each starter flag gets its own key: "picked_" followed by the faction's string form.
        nbt.putString(KEY_FACTION, faction.name());
        this.starterPicked.forEach((faction, picked) -> {
            nbt.putBoolean(KEY_STARTER_PICKED+faction, picked);
        });
        nbt.putString(KEY_TRAINER_RANK, trainer_rank.name());
        nbt.putString(KEY_ROCKET_RANK, rocket_rank.name());
        nbt.putInt(KEY_REPUTATION, reputation);
        nbt.putInt(KEY_INFAMY, infamy);
        nbt.putLong(KEY_DARK_COINS, dark_coins);
        nbt.putInt(KEY_SAFE_SLOT_COUNT, safe_slot_count);
        // The whole six-entry array is written along with the count. On load, the count, not the
        // array length, decides which entries are live.
        nbt.putIntArray(KEY_SAFE_SLOTS, safe_slots);
        CompoundTag counterTag = new CompoundTag();
        counters.forEach((k, v) -> counterTag.putInt(k, v));
        nbt.put(KEY_COUNTERS, counterTag);
        nbt.putLong(KEY_DAILY_RESET, dailyResetDay);
    }

    @Override
    public void loadNBT(CompoundTag nbt) {
        // valueOf needs the stored string to name an existing constant.
        // PlayerDataProvider.loadData calls this method only when the saved compound exists.
        this.faction = EnumFaction.valueOf(nbt.getString(KEY_FACTION));
        for (EnumFaction faction : EnumFaction.values()) {
            // A faction with no stored flag reads as false, so every faction has an entry again
            // after loading.
            this.starterPicked.put(faction, nbt.getBoolean(KEY_STARTER_PICKED+faction));
        }
        this.trainer_rank = EnumRank.TrainerRank.valueOf(nbt.getString(KEY_TRAINER_RANK));
        this.rocket_rank = EnumRank.RocketRank.valueOf(nbt.getString(KEY_ROCKET_RANK));
        this.reputation = nbt.getInt(KEY_REPUTATION);
        this.infamy = nbt.getInt(KEY_INFAMY);
        this.dark_coins = nbt.getLong(KEY_DARK_COINS);
        this.safe_slot_count = nbt.getInt(KEY_SAFE_SLOT_COUNT);
        int[] loaded = nbt.getIntArray(KEY_SAFE_SLOTS);
        // A fresh array is allocated so the stored array's length cannot change the capacity. At
        // most six entries are copied, and any positions left over stay zero.
        this.safe_slots = new int[MAX_SAFE_SLOTS];
        System.arraycopy(loaded, 0, this.safe_slots, 0, Math.min(loaded.length, MAX_SAFE_SLOTS));
        if (this.safe_slot_count > MAX_SAFE_SLOTS)
            this.safe_slot_count = MAX_SAFE_SLOTS; // safety if old data was larger
        // Together with the check above, this keeps the count between 0 and 6, so getSafeSlots and
        // the slot loops never index past the array.
        if (this.safe_slot_count < 0) this.safe_slot_count = 0;
        // Counters are replaced, not merged: keys from the earlier state are dropped, and data
        // saved without a counters compound loads with none.
        counters.clear();
        if (nbt.contains(KEY_COUNTERS)) {
            CompoundTag c = nbt.getCompound(KEY_COUNTERS);
            for (String k : c.getAllKeys()) counters.put(k, c.getInt(k));
        }
        this.dailyResetDay = nbt.getLong(KEY_DAILY_RESET);
    }
}

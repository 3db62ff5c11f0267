/*
 * Records one theft of a Pokémon: its owner, the taker, the last position, the outcome status and
 * any ransom offer. It converts the record to and from a CompoundTag. writeNBT and readNBT use the
 * same key names, so a log written and read back keeps its values, except that null text returns
 * as empty text.
 */
package th.co.torbenix.mcmod.faction_heist.data;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class StolenLog {
    /**
     * Outcome of the theft, persisted by constant name, so renaming a constant makes saved logs
     * with the old name read back as STOLEN.
     */
    public enum Status {
        STOLEN,
        ESCAPE_SUCCESS,
        ESCAPE_FAIL,
        RECOVERED,
        RANSOMED,
        RETURNED
    }

    public long logId;
    public UUID ownerUuid;
    public String ownerName;
    public UUID rocketUuid;
    public String rocketName;
    public String pokemonSpecies;
    public UUID pokemonUuid;
    public long timestamp;
    public BlockPos lastLocation;
    public Status status = Status.STOLEN;
    public long ransomOffer = -1; // -1 means no offer
    public String recoveryResult = "";
    public int pokemonLevel = 0;          // Level of the stolen Pokémon
    public boolean pokemonLegendary = false; // Legendary flag of the stolen Pokémon

    public CompoundTag writeNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putLong("logId", logId);
        // UUIDs are written only when set, and readNBT checks hasUUID first, so a null UUID stays
        // null after a round trip.
        if (ownerUuid != null) nbt.putUUID("ownerUuid", ownerUuid);
        // Null strings are stored as empty text and read back as empty rather than null.
        nbt.putString("ownerName", ownerName != null ? ownerName : "");
        if (rocketUuid != null) nbt.putUUID("rocketUuid", rocketUuid);
        nbt.putString("rocketName", rocketName != null ? rocketName : "");
        nbt.putString("pokemonSpecies", pokemonSpecies != null ? pokemonSpecies : "");
        if (pokemonUuid != null) nbt.putUUID("pokemonUuid", pokemonUuid);
        nbt.putLong("timestamp", timestamp);
        // The position is split into three ints; readNBT uses the presence of lx alone to decide
        // whether a position was saved.
        if (lastLocation != null) {
            nbt.putInt("lx", lastLocation.getX());
            nbt.putInt("ly", lastLocation.getY());
            nbt.putInt("lz", lastLocation.getZ());
        }
        // Stored by name so that readNBT can restore it with valueOf.
        nbt.putString("status", status.name());
        nbt.putLong("ransomOffer", ransomOffer);
        nbt.putString("recoveryResult", recoveryResult != null ? recoveryResult : "");
        nbt.putInt("pokemonLevel", pokemonLevel);
        nbt.putBoolean("pokemonLegendary", pokemonLegendary);
        return nbt;
    }

    public static StolenLog readNBT(CompoundTag nbt) {
        StolenLog log = new StolenLog();
        log.logId = nbt.getLong("logId");
        if (nbt.hasUUID("ownerUuid")) log.ownerUuid = nbt.getUUID("ownerUuid");
        log.ownerName = nbt.getString("ownerName");
        if (nbt.hasUUID("rocketUuid")) log.rocketUuid = nbt.getUUID("rocketUuid");
        log.rocketName = nbt.getString("rocketName");
        log.pokemonSpecies = nbt.getString("pokemonSpecies");
        if (nbt.hasUUID("pokemonUuid")) log.pokemonUuid = nbt.getUUID("pokemonUuid");
        log.timestamp = nbt.getLong("timestamp");
        if (nbt.contains("lx")) {
            log.lastLocation = new BlockPos(nbt.getInt("lx"), nbt.getInt("ly"), nbt.getInt("lz"));
        }
        try {
            // An unknown or missing name makes valueOf throw, because getString gives empty text
            // for a missing key; the log then falls back to STOLEN.
            log.status = Status.valueOf(nbt.getString("status"));
        } catch (IllegalArgumentException ignored) {
            log.status = Status.STOLEN;
        }
        log.ransomOffer = nbt.getLong("ransomOffer");
        log.recoveryResult = nbt.getString("recoveryResult");
        log.pokemonLevel = nbt.getInt("pokemonLevel");
        log.pokemonLegendary = nbt.getBoolean("pokemonLegendary");
        return log;
    }
}

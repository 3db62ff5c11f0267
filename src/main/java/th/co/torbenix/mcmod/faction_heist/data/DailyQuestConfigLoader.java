/*
 * Reads daily quest definitions from a JSON array on disk, writing a default file first when none
 * exists, and keeps them in file order in a static list. Each entry names a counter key, a
 * completion threshold, an optional faction and the rewards for completing it. loadOrCreate() must
 * run before all() returns anything, and isLoaded() reports whether the last attempt succeeded.
 * This loader has no built-in fallback of its own.
 */
package th.co.torbenix.mcmod.faction_heist.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Loads daily quest entries from {@code faction_heist/daily_quests.json} inside the given config directory.
 * Each entry provides a counter key (e.g. {@code daily_catch}) and the matching reward payload.
 * If the JSON is missing the loader writes a default file.
 */
public class DailyQuestConfigLoader {

    public static final String FILE_NAME = "daily_quests.json";

    /**
     * Keys absent from the JSON keep these defaults: faction NONE, required 1, every reward 0 and
     * an empty command list.
     */
    public static class QuestEntry {
        /** Counter key the quest tracks. */
        public String counter;
        /** Display name shown to players. */
        public String description;
        /** Faction name of the quest (NONE by default). */
        public String faction = "NONE";
        /** Threshold to complete. */
        public int required = 1;
        /** Reward payload. */
        public int rewardReputation;
        public int rewardInfamy;
        public long rewardPokeDollars;
        public int rewardDarkCoinMin;
        public int rewardDarkCoinMax;
        public List<String> commands = new ArrayList<>();
    }

    /**
     * Kept in file order; duplicate counters are all kept, unlike the Black Market loader's id
     * map.
     */
    private static final List<QuestEntry> QUESTS = new ArrayList<>();
    private static boolean loaded = false;

    /**
     * Follows the Black Market loader's pattern: the file is
     * configDir/faction_heist/daily_quests.json, a default is written only when it is missing, and
     * any exception is logged with loaded left false.
     */
    public static synchronized void loadOrCreate(Path configDir) {
        Path file = configDir.resolve("faction_heist").resolve(FILE_NAME);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson());
                Utils.LOGGER.info("Wrote default daily quests config to {}", file);
            }
            String json = Files.readString(file);
            // Cleared after a successful read, so a parse error partway through leaves the earlier
            // entries in the list while loaded is false.
            QUESTS.clear();
            JsonElement root = JsonParser.parseString(json);
            // A root that is not an array loads zero quests but still sets loaded.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    QuestEntry q = parseEntry(el.getAsJsonObject());
                    if (q != null) QUESTS.add(q);
                }
            }
            loaded = true;
        } catch (Exception e) {
            Utils.LOGGER.error("Failed loading daily quests config", e);
            loaded = false;
        }
    }

    public static boolean isLoaded()         { return loaded; }
    /**
     * Returns a copy, so callers cannot add or remove quests, though the QuestEntry objects are
     * shared.
     */
    public static List<QuestEntry> all()     { return new ArrayList<>(QUESTS); }

    /**
     * Trims and upper-cases before matching, so " none " gives NONE; null or an unknown name also
     * gives NONE.
     */
    public static EnumFaction parseFaction(String s) {
        if (s == null) return EnumFaction.NONE;
        try { return EnumFaction.valueOf(s.trim().toUpperCase()); }
        catch (IllegalArgumentException e) { return EnumFaction.NONE; }
    }

    /**
     * counter is the only required key; a value of the wrong type throws and aborts the whole
     * load.
     */
    private static QuestEntry parseEntry(JsonObject o) {
        QuestEntry q = new QuestEntry();
        if (!o.has("counter")) return null;
        q.counter       = o.get("counter").getAsString();
        if (o.has("description")) q.description = o.get("description").getAsString();
        if (o.has("faction"))     q.faction     = o.get("faction").getAsString();
        if (o.has("required"))    q.required    = o.get("required").getAsInt();
        if (o.has("rewardReputation")) q.rewardReputation = o.get("rewardReputation").getAsInt();
        if (o.has("rewardInfamy"))     q.rewardInfamy     = o.get("rewardInfamy").getAsInt();
        if (o.has("rewardPokeDollars"))q.rewardPokeDollars= o.get("rewardPokeDollars").getAsLong();
        if (o.has("rewardDarkCoinMin"))q.rewardDarkCoinMin= o.get("rewardDarkCoinMin").getAsInt();
        if (o.has("rewardDarkCoinMax"))q.rewardDarkCoinMax= o.get("rewardDarkCoinMax").getAsInt();
        // Unlike the Black Market loader, there is no primitive check here, so every array element
        // goes through getAsString.
        if (o.has("commands") && o.get("commands").isJsonArray())
            for (JsonElement c : o.getAsJsonArray("commands"))
                q.commands.add(c.getAsString());
        return q;
    }

    /**
     * Four default quests. For example, daily_heist_win is a ROCKET quest that needs one win and
     * pays 50 infamy and a dark coin reward with min 5 and max 20, but no reputation or
     * PokeDollars.
     */
    private static String defaultJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();
        arr.add(quest("daily_catch",         "Catch 3 Pokemon",     "NONE",   3, 50, 0,  200L, 0, 0));
        arr.add(quest("daily_heist_win",     "Win 1 Heist",         "ROCKET", 1, 0, 50,  0L,    5, 20));
        arr.add(quest("daily_rocket_defeat", "Defeat 1 Rocket",     "TRAINER",1, 50, 0,  200L, 0, 0));
        arr.add(quest("daily_recovery_help", "Help 1 Recovery Quest","TRAINER",1, 50, 0, 200L, 0, 0));
        return gson.toJson(arr);
    }

    /**
     * Zero reward arguments are left out of the JSON, and parseEntry leaves absent rewards at 0,
     * so the file reads back to the same values; an empty commands array is always written.
     */
    private static JsonObject quest(String counter, String desc, String faction, int required,
                                    int rep, int infamy, long dollars, int coinMin, int coinMax) {
        JsonObject o = new JsonObject();
        o.addProperty("counter", counter);
        o.addProperty("description", desc);
        o.addProperty("faction", faction);
        o.addProperty("required", required);
        if (rep != 0) o.addProperty("rewardReputation", rep);
        if (infamy != 0) o.addProperty("rewardInfamy", infamy);
        if (dollars != 0) o.addProperty("rewardPokeDollars", dollars);
        if (coinMin != 0) o.addProperty("rewardDarkCoinMin", coinMin);
        if (coinMax != 0) o.addProperty("rewardDarkCoinMax", coinMax);
        o.add("commands", new JsonArray());
        return o;
    }
}

/*
 * Reads a JSON array of scheduled event definitions from the faction_heist folder under a given
 * config directory, and first writes a four-entry default array if that file is absent.
 * loadOrCreate clears and refills a shared static list with one EventEntry per array element, then
 * sets the flag that isLoaded reports. all hands out a copy of that list in file order. Keys
 * missing from an element keep the EventEntry field defaults, so a bare {} still yields an entry
 * typed RAID_BOSS at hour 18 lasting 1800 seconds.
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

import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Loads {@code config/faction_heist/events.json} and exposes the list of
 * scheduled events. A default file is written when none exists.
 *
 * Sample schema:
 * <pre>
 * [
 *   {
 *     "name": "Monthly Bank Raid",
 *     "type": "BANK_RAID",
 *     "dayOfMonth": 1,
 *     "hourUtc": 18,
 *     "durationSeconds": 300
 *   }
 * ]
 * </pre>
 */
public class EventConfigLoader {

    public static final String FILE_NAME = "events.json";

    /**
     * Mutable holder for one event; the field initializers are the values kept when a key is
     * absent from the JSON object.
     */
    public static class EventEntry {
        public String name;
        public String type = "RAID_BOSS";
        /**
         * Boxed so that null can mean the key was absent; each default entry sets only one of
         * dayOfWeek and dayOfMonth.
         */
        public Integer dayOfWeek;
        public Integer dayOfMonth;
        public int hourUtc = 18;
        public int durationSeconds = 1800;
        public String species;
        public int level = 50;
        public long rewardPokeDollars = 10_000;
        public int rewardReputation = 50;
        public List<String> commandsOnStart = new ArrayList<>();
        public List<String> commandsOnWin = new ArrayList<>();
    }

    /**
     * Written only inside the synchronized loadOrCreate; all returns a new list, so callers cannot
     * change this one through it.
     */
    private static final List<EventEntry> EVENTS = new ArrayList<>();
    private static boolean loaded = false;

    public static synchronized void loadOrCreate(Path configDir) {
        Path file = configDir.resolve("faction_heist").resolve(FILE_NAME);
        try {
            // Only a missing file gets the default; an existing file is read as it stands and is
            // never overwritten here.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson());
                Utils.LOGGER.info("Wrote default events config to {}", file);
            }
            String json = Files.readString(file);
            // Cleared before parsing so a reload replaces the earlier entries rather than
            // appending to them.
            EVENTS.clear();
            JsonElement root = JsonParser.parseString(json);
            // A root that is not an array leaves the list empty, yet the config is still marked as
            // loaded.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    // getAsJsonObject throws for an element that is not an object, which sends
                    // control to the catch and marks the whole load as failed.
                    EventEntry e = parseEntry(el.getAsJsonObject());
                    if (e != null) EVENTS.add(e);
                }
            }
            loaded = true;
        } catch (Exception e) {
            Utils.LOGGER.error("Failed loading events config", e);
            loaded = false;
        }
    }

    public static boolean isLoaded() { return loaded; }
    /**
     * Returns a fresh copy on each call, so callers may sort or edit it without touching the
     * loaded list.
     */
    public static List<EventEntry> all() { return new ArrayList<>(EVENTS); }

    /**
     * Copies each present key onto a default-initialized entry; a value of the wrong JSON type
     * makes its getAs call throw, which fails the whole load.
     */
    private static EventEntry parseEntry(JsonObject o) {
        EventEntry e = new EventEntry();
        if (o.has("name")) e.name = o.get("name").getAsString();
        if (o.has("type")) e.type = o.get("type").getAsString();
        if (o.has("dayOfWeek")) e.dayOfWeek = o.get("dayOfWeek").getAsInt();
        if (o.has("dayOfMonth")) e.dayOfMonth = o.get("dayOfMonth").getAsInt();
        if (o.has("hourUtc")) e.hourUtc = o.get("hourUtc").getAsInt();
        if (o.has("durationSeconds")) e.durationSeconds = o.get("durationSeconds").getAsInt();
        if (o.has("species")) e.species = o.get("species").getAsString();
        if (o.has("level")) e.level = o.get("level").getAsInt();
        if (o.has("rewardPokeDollars")) e.rewardPokeDollars = o.get("rewardPokeDollars").getAsLong();
        if (o.has("rewardReputation")) e.rewardReputation = o.get("rewardReputation").getAsInt();
        // Commands are appended only when the key holds an array; any other value is ignored and
        // the list stays empty.
        if (o.has("commandsOnStart") && o.get("commandsOnStart").isJsonArray()) {
            for (JsonElement c : o.getAsJsonArray("commandsOnStart")) e.commandsOnStart.add(c.getAsString());
        }
        if (o.has("commandsOnWin") && o.get("commandsOnWin").isJsonArray()) {
            for (JsonElement c : o.getAsJsonArray("commandsOnWin")) e.commandsOnWin.add(c.getAsString());
        }
        return e;
    }

    /**
     * Builds the pretty-printed default: a weekly war, a monthly bank raid, a raid boss with empty
     * command lists, and a contest with its own reward. Keys left out fall back to the EventEntry
     * defaults when the file is read back.
     */
    private static String defaultJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();

        JsonObject war = new JsonObject();
        war.addProperty("name", "Weekly Faction War");
        war.addProperty("type", "FACTION_WAR");
        war.addProperty("dayOfWeek", 7);
        war.addProperty("hourUtc", 18);
        war.addProperty("durationSeconds", 1800);
        arr.add(war);

        JsonObject raid = new JsonObject();
        raid.addProperty("name", "Monthly Bank Raid");
        raid.addProperty("type", "BANK_RAID");
        raid.addProperty("dayOfMonth", 1);
        raid.addProperty("hourUtc", 18);
        raid.addProperty("durationSeconds", 300);
        arr.add(raid);

        JsonObject boss = new JsonObject();
        boss.addProperty("name", "Example Raid Boss Saturday");
        boss.addProperty("type", "RAID_BOSS");
        boss.addProperty("dayOfWeek", 6);
        boss.addProperty("hourUtc", 19);
        boss.addProperty("durationSeconds", 1800);
        boss.addProperty("species", "Snorlax");
        boss.addProperty("level", 70);
        boss.addProperty("rewardPokeDollars", 15_000);
        boss.addProperty("rewardReputation", 50);
        boss.add("commandsOnStart", new JsonArray());
        boss.add("commandsOnWin", new JsonArray());
        arr.add(boss);

        JsonObject legend = new JsonObject();
        legend.addProperty("name", "Bi-weekly Legendary Contest");
        legend.addProperty("type", "LEGENDARY_CONTEST");
        legend.addProperty("dayOfWeek", 3);
        legend.addProperty("hourUtc", 19);
        legend.addProperty("durationSeconds", 600);
        legend.addProperty("rewardPokeDollars", 25_000);
        arr.add(legend);

        return gson.toJson(arr);
    }
}

/*
 * Reads a JSON array of promotion requirements, each pairing a faction and target rank with
 * counter thresholds and commands, into a static map. If the file is absent, it first writes six
 * default entries, three ranks per faction. Entries are stored and looked up under a
 * case-insensitive faction:rank key, so get("rocket", "admin") finds an entry written as
 * ROCKET/ADMIN. loadOrCreate clears and refills the map and sets the loaded flag; it drops entries
 * that lack faction or targetRank, and objectives that lack a counter.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Loads the {@code config/faction_heist/promotions.json} promotion table.
 * Each entry describes a (faction, targetRank) promotion together with a
 * list of objectives that must be met.
 *
 * <p>A default file is written when none exists; operators can edit it with
 * JSON entries following the schema:</p>
 * <pre>
 * [
 *   {
 *     "faction": "ROCKET",
 *     "targetRank": "ADMIN",
 *     "objectives": [
 *       { "counter": "heist_win", "required": 5, "description": "Win 5 heists" },
 *       { "counter": "escape_success", "required": 3, "description": "Escape 3 times" }
 *     ],
 *     "commandsOnPromote": []
 *   }
 * ]
 * </pre>
 */
public class PromotionConfigLoader {

    public static final String FILE_NAME = "promotions.json";

    /**
     * One threshold on a named counter; required defaults to 1 and description to empty text when
     * those keys are absent.
     */
    public static class Objective {
        public String counter;
        public int required = 1;
        public String description = "";
    }

    public static class PromotionEntry {
        public String faction;
        /** Rank name that this promotion *targets*; matched case-insensitively. */
        public String targetRank;
        public List<Objective> objectives = new ArrayList<>();
        /** Commands executed when the player actually promotes. */
        public List<String> commandsOnPromote = new ArrayList<>();
    }

    /**
     * Keyed by key(), so two file entries that differ only in letter case collide and the later
     * one wins.
     */
    private static final Map<String, PromotionEntry> BY_KEY = new HashMap<>();
    private static boolean loaded = false;

    /**
     * Upper-cases both parts and joins them with a colon, turning null into empty text; for
     * example, key("Rocket", null) gives "ROCKET:".
     */
    private static String key(String faction, String rank) {
        return (faction == null ? "" : faction.toUpperCase())
                + ":" + (rank == null ? "" : rank.toUpperCase());
    }

    public static synchronized void loadOrCreate(Path configDir) {
        Path file = configDir.resolve("faction_heist").resolve(FILE_NAME);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson());
                Utils.LOGGER.info("Wrote default promotion config to {}", file);
            }
            String json = Files.readString(file);
            // Cleared before parsing so that promotions removed from the file are gone after a
            // reload.
            BY_KEY.clear();
            JsonElement root = JsonParser.parseString(json);
            // A non-array root leaves the table empty but still counts as a successful load.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    PromotionEntry p = parseEntry(el.getAsJsonObject());
                    // Only entries with both a faction and a target rank are stored.
                    if (p != null && p.faction != null && p.targetRank != null) {
                        BY_KEY.put(key(p.faction, p.targetRank), p);
                    }
                }
            }
            loaded = true;
        } catch (Exception e) {
            // Parse or I/O failures of any kind, including a malformed objective, end here with
            // loaded set to false.
            Utils.LOGGER.error("Failed loading promotion config", e);
            loaded = false;
        }
    }

    public static boolean isLoaded() { return loaded; }

    /**
     * Either argument may be in any case or null; it is normalized exactly as on storage, and null
     * comes back when nothing matches.
     */
    public static PromotionEntry get(String faction, String targetRank) {
        return BY_KEY.get(key(faction, targetRank));
    }

    private static PromotionEntry parseEntry(JsonObject o) {
        PromotionEntry p = new PromotionEntry();
        // Both keys are required; if either is missing, the element is skipped rather than failing
        // the load.
        if (!o.has("faction") || !o.has("targetRank")) return null;
        p.faction = o.get("faction").getAsString();
        p.targetRank = o.get("targetRank").getAsString();
        if (o.has("objectives") && o.get("objectives").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("objectives")) {
                // An objective that is not a JSON object throws and fails the whole load.
                JsonObject oo = el.getAsJsonObject();
                Objective obj = new Objective();
                if (oo.has("counter")) obj.counter = oo.get("counter").getAsString();
                if (oo.has("required")) obj.required = oo.get("required").getAsInt();
                if (oo.has("description")) obj.description = oo.get("description").getAsString();
                // Objectives without a counter are dropped silently, so an entry may end up with
                // no objectives at all.
                if (obj.counter != null) p.objectives.add(obj);
            }
        }
        // Commands are collected in file order, and only when the key holds an array.
        if (o.has("commandsOnPromote") && o.get("commandsOnPromote").isJsonArray()) {
            for (JsonElement c : o.getAsJsonArray("commandsOnPromote")) {
                p.commandsOnPromote.add(c.getAsString());
            }
        }
        return p;
    }

    /**
     * Default table: TRAINER climbs RANGER, ELITE and CHAMPION on rocket_defeated plus ransom or
     * recovery counters. ROCKET climbs AGENT, ADMIN and BOSS on heist_win and escape_success. The
     * main threshold rises 2, 5, 15 on each track.
     */
    private static String defaultJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();

        // Trainer track
        arr.add(promo("TRAINER", "RANGER",
                obj("rocket_defeated", 2, "Defeat 2 Rocket members"),
                obj("ransom_rejected", 1, "Reject 1 ransom offer")));
        arr.add(promo("TRAINER", "ELITE",
                obj("rocket_defeated", 5, "Defeat 5 Rocket members"),
                obj("recovery_done", 1, "Help 1 recovery quest")));
        arr.add(promo("TRAINER", "CHAMPION",
                obj("rocket_defeated", 15, "Defeat 15 Rocket members"),
                obj("recovery_done", 5, "Help 5 recovery quests")));

        // Rocket track
        arr.add(promo("ROCKET", "AGENT",
                obj("heist_win", 2, "Win 2 heists"),
                obj("escape_success", 1, "Escape successfully once")));
        arr.add(promo("ROCKET", "ADMIN",
                obj("heist_win", 5, "Win 5 heists"),
                obj("escape_success", 3, "Escape successfully 3 times")));
        arr.add(promo("ROCKET", "BOSS",
                obj("heist_win", 15, "Win 15 heists"),
                obj("escape_success", 10, "Escape successfully 10 times")));

        return gson.toJson(arr);
    }

    /**
     * The varargs objectives become the objectives array, and commandsOnPromote is always written
     * as an empty array.
     */
    private static JsonObject promo(String faction, String rank, JsonObject... objs) {
        JsonObject o = new JsonObject();
        o.addProperty("faction", faction);
        o.addProperty("targetRank", rank);
        JsonArray a = new JsonArray();
        for (JsonObject oo : objs) a.add(oo);
        o.add("objectives", a);
        o.add("commandsOnPromote", new JsonArray());
        return o;
    }

    /**
     * One objective object carrying the three keys that parseEntry reads back.
     */
    private static JsonObject obj(String counter, int required, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("counter", counter);
        o.addProperty("required", required);
        o.addProperty("description", desc);
        return o;
    }
}

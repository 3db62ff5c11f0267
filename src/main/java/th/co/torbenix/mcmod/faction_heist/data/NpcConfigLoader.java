/*
 * Reads a JSON array of NPC definitions into a static map keyed by id, and first writes a
 * six-entry default if the file is absent. loadOrCreate clears and refills the map, then sets the
 * loaded flag. get looks an NPC up by exact id, and all returns the values as a new list. Elements
 * without an id are skipped, and when two elements share an id the later one replaces the earlier.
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
 * Loads {@code config/faction_heist/npcs.json} describing configurable NPC
 * behaviors: display names, roles and the command bindings, looked up by id.
 *
 * Sample schema:
 * <pre>
 * [
 *   {
 *     "id": "black_market_merchant",
 *     "displayName": "Black Market Merchant",
 *     "role": "BLACK_MARKET",
 *     "interactCommands": ["blackmarket open"]
 *   },
 *   ...
 * ]
 * </pre>
 */
public class NpcConfigLoader {

    public static final String FILE_NAME = "npcs.json";

    public static class NpcEntry {
        public String id;
        public String displayName;
        public String role = "CUSTOM";
        public List<String> interactCommands = new ArrayList<>();
    }

    /**
     * A HashMap, so the order that all returns is not the order of the file.
     */
    private static final Map<String, NpcEntry> BY_ID = new HashMap<>();
    private static boolean loaded = false;

    public static synchronized void loadOrCreate(Path configDir) {
        Path file = configDir.resolve("faction_heist").resolve(FILE_NAME);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson());
                Utils.LOGGER.info("Wrote default NPC config to {}", file);
            }
            String json = Files.readString(file);
            // Cleared first so that ids removed from the file disappear on reload.
            BY_ID.clear();
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    NpcEntry n = parseEntry(el.getAsJsonObject());
                    // put overwrites, so for a duplicate id the element nearer the end of the file
                    // wins.
                    if (n != null && n.id != null) BY_ID.put(n.id, n);
                }
            }
            loaded = true;
        } catch (Exception e) {
            // Any I/O or parse error lands here, including a non-object element or a non-string
            // id; loaded then becomes false.
            Utils.LOGGER.error("Failed loading NPC config", e);
            loaded = false;
        }
    }

    public static boolean isLoaded() { return loaded; }
    /**
     * Case-sensitive lookup that returns null for any id not currently in the map.
     */
    public static NpcEntry get(String id) { return BY_ID.get(id); }
    /**
     * Copies the values into a new list, so callers can modify it without affecting the map.
     */
    public static List<NpcEntry> all() { return new ArrayList<>(BY_ID.values()); }

    private static NpcEntry parseEntry(JsonObject o) {
        NpcEntry n = new NpcEntry();
        // Returns null before reading anything else, and loadOrCreate treats that as a skip rather
        // than an error.
        if (!o.has("id")) return null;
        n.id = o.get("id").getAsString();
        if (o.has("displayName")) n.displayName = o.get("displayName").getAsString();
        if (o.has("role")) n.role = o.get("role").getAsString();
        // Commands are read only when the key holds an array; otherwise the list stays empty.
        if (o.has("interactCommands") && o.get("interactCommands").isJsonArray()) {
            for (JsonElement c : o.getAsJsonArray("interactCommands")) n.interactCommands.add(c.getAsString());
        }
        return n;
    }

    private static String defaultJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();
        arr.add(npc("black_market_merchant", "Black Market Merchant", "BLACK_MARKET",
                List.of("blackmarket open")));
        arr.add(npc("association_officer", "Trainer Association Officer", "ASSOCIATION",
                List.of("association cases")));
        arr.add(npc("rank_examiner", "Rocket Rank Examiner", "RANK_HALL",
                List.of("promotion")));
        arr.add(npc("boss_giovanni", "Boss Giovanni", "BOSS",
                List.of("faction info {player}")));
        arr.add(npc("lab_tech", "Lab Technician", "LAB",
                List.of("daily")));
        arr.add(npc("sparring_partner", "Sparring Partner", "TRAINING",
                List.of()));
        return gson.toJson(arr);
    }

    /**
     * Builds one NPC object; the command array is always written, even when empty, as for
     * sparring_partner.
     */
    private static JsonObject npc(String id, String name, String role, List<String> cmds) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", name);
        o.addProperty("role", role);
        JsonArray a = new JsonArray();
        for (String c : cmds) a.add(c);
        o.add("interactCommands", a);
        return o;
    }
}

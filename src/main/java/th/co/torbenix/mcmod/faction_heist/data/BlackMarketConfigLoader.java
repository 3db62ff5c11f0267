/*
 * Reads Black Market item definitions from a JSON array on disk, writing a default file first when
 * none exists, and keeps the parsed entries in a static map keyed by id. loadOrCreate() must run
 * before the accessors return anything, and its success flag is what BlackMarketCatalog checks to
 * choose between these entries and its built-in items. effectsFor() turns an entry's effect list
 * into MobEffectInstances by resolving each effect id against the built-in effect registry.
 * parseTier() gives the catalog a lenient tier-name parser.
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
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Loads Black Market items from {@code faction_heist/black_market.json} inside the given config directory.
 * Each entry may:
 *   - reference an existing item via {@code itemId} ("minecraft:bow")
 *   - define custom potion-style effects via {@code effects} list
 *
 * If the JSON is missing the loader writes a default file.
 */
public class BlackMarketConfigLoader {

    public static final String FILE_NAME = "black_market.json";

    /**
     * One element of the JSON array; keys left out keep the defaults set here: tier COMMON, price
     * 0, dailyLimit 0, itemCount 1 and empty lists.
     */
    public static class ItemEntry {
        public String id;
        public String displayName;
        public String description;
        public String tier = "COMMON";
        public long price;
        public int dailyLimit;
        /** Optional consumable effects when this item is used. */
        public List<EffectEntry> effects = new ArrayList<>();
        /** Optional standard item to clone instead of a custom potion-style purchase. */
        public String itemId;
        /**
         * Used only when itemId is set; BlackMarketCatalog raises values below one to one.
         */
        public int itemCount = 1;
        /**
         * Command strings handed to the catalog item; this loader neither runs nor checks them.
         */
        public List<String> commands = new ArrayList<>();
    }

    public static class EffectEntry {
        /** Vanilla effect id, e.g. "minecraft:invisibility". */
        public String effect;
        /**
         * Length in game ticks; parseEntry uses 200 when the key is absent, which is 10 seconds at
         * 20 ticks per second.
         */
        public int durationTicks;
        public int amplifier;
    }

    /**
     * Keyed by entry id, so a later entry with the same id replaces an earlier one.
     */
    private static final Map<String, ItemEntry> BY_ID = new HashMap<>();
    /**
     * True only after the most recent loadOrCreate read and parsed the file without an exception.
     */
    private static boolean loaded = false;

    /**
     * The file lives at configDir/faction_heist/black_market.json. Any exception, such as an
     * unreadable file, invalid JSON or an array element that is not an object, is logged and
     * leaves loaded false.
     */
    public static synchronized void loadOrCreate(Path configDir) {
        Path file = configDir.resolve("faction_heist").resolve(FILE_NAME);
        try {
            // Only a missing file is written; an existing file is never overwritten, even if it is
            // empty or broken.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson());
                Utils.LOGGER.info("Wrote default Black Market config to {}", file);
            }
            String json = Files.readString(file);
            // Cleared only after the read succeeds, so an I/O failure keeps the previous entries,
            // while a parse failure after this point can leave the map partly filled with loaded
            // false.
            BY_ID.clear();
            JsonElement root = JsonParser.parseString(json);
            // A root that is not an array gives no entries but still counts as loaded, which
            // leaves BlackMarketCatalog with an empty catalog.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    ItemEntry e = parseEntry(el.getAsJsonObject());
                    // Entries without an id are skipped rather than failing the load.
                    if (e != null && e.id != null) BY_ID.put(e.id, e);
                }
            }
            loaded = true;
        } catch (Exception e) {
            Utils.LOGGER.error("Failed loading Black Market config, using built-in defaults", e);
            loaded = false;
        }
    }

    public static ItemEntry get(String id) { return BY_ID.get(id); }
    public static boolean isLoaded()       { return loaded; }
    /**
     * Returns a new list each call, in the HashMap's order rather than the file's.
     */
    public static List<ItemEntry> all()    { return new ArrayList<>(BY_ID.values()); }

    /**
     * An unknown item id gives an empty list, and each effect whose id does not resolve is
     * skipped, so the result can be shorter than the entry's effect list. Effects are created
     * non-ambient with particles shown.
     */
    public static List<MobEffectInstance> effectsFor(String id) {
        ItemEntry e = BY_ID.get(id);
        List<MobEffectInstance> out = new ArrayList<>();
        if (e == null) return out;
        for (EffectEntry ee : e.effects) {
            Holder<MobEffect> holder = resolveEffect(ee.effect);
            if (holder == null) continue;
            out.add(new MobEffectInstance(holder, ee.durationTicks, ee.amplifier, /*ambient=*/false, /*showParticles=*/true));
        }
        return out;
    }

    /**
     * Returns null both for a key that ResourceLocation.parse rejects and for an id not present in
     * the mob effect registry.
     */
    private static Holder<MobEffect> resolveEffect(String key) {
        if (key == null) return null;
        try {
            ResourceLocation rl = ResourceLocation.parse(key);
            Optional<Holder.Reference<MobEffect>> entry = BuiltInRegistries.MOB_EFFECT.getHolder(rl);
            return entry.orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads only the keys present; getAsString, getAsLong and getAsInt throw on values of the
     * wrong shape, and that exception aborts the whole loadOrCreate.
     */
    private static ItemEntry parseEntry(JsonObject obj) {
        ItemEntry e = new ItemEntry();
        // id is the only required key; the caller drops a null result.
        if (!obj.has("id")) return null;
        e.id = obj.get("id").getAsString();
        if (obj.has("displayName")) e.displayName = obj.get("displayName").getAsString();
        if (obj.has("description")) e.description = obj.get("description").getAsString();
        if (obj.has("tier"))        e.tier = obj.get("tier").getAsString();
        if (obj.has("price"))       e.price = obj.get("price").getAsLong();
        if (obj.has("dailyLimit"))  e.dailyLimit = obj.get("dailyLimit").getAsInt();
        if (obj.has("itemId"))      e.itemId = obj.get("itemId").getAsString();
        if (obj.has("itemCount"))   e.itemCount = obj.get("itemCount").getAsInt();
        if (obj.has("effects") && obj.get("effects").isJsonArray()) {
            for (JsonElement fx : obj.getAsJsonArray("effects")) {
                JsonObject f = fx.getAsJsonObject();
                EffectEntry ee = new EffectEntry();
                ee.effect = f.has("effect") ? f.get("effect").getAsString() : "";
                // Absent timing keys default to 200 ticks and amplifier 0.
                ee.durationTicks = f.has("durationTicks") ? f.get("durationTicks").getAsInt() : 200;
                ee.amplifier = f.has("amplifier") ? f.get("amplifier").getAsInt() : 0;
                e.effects.add(ee);
            }
        }
        // Only primitive array elements are kept, so numbers and booleans become strings while
        // nested arrays, objects and JSON nulls are skipped.
        if (obj.has("commands") && obj.get("commands").isJsonArray()) {
            for (JsonElement c : obj.getAsJsonArray("commands"))
                if (c.isJsonPrimitive()) e.commands.add(c.getAsString());
        }
        return e;
    }

    /**
     * Trims and upper-cases before matching, so " rare " gives RARE; null or any unknown name
     * gives COMMON.
     */
    public static BlackMarketManager.Tier parseTier(String s) {
        if (s == null) return BlackMarketManager.Tier.COMMON;
        try { return BlackMarketManager.Tier.valueOf(s.trim().toUpperCase()); }
        catch (IllegalArgumentException e) { return BlackMarketManager.Tier.COMMON; }
    }

    private static String defaultJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray arr = new JsonArray();
        arr.add(itemJson("smoke_ball",            "Smoke Ball",             "Brief invisibility for 5s.",          "COMMON",     5, 5,
                effects(eff("minecraft:invisibility", 100, 0), eff("minecraft:speed", 100, 1))));
        arr.add(itemJson("minor_speed_booster",   "Minor Speed Booster",    "Speed I for 30s.",                    "COMMON",     6, 4,
                effects(eff("minecraft:speed", 600, 0))));
        arr.add(itemJson("throwing_trap",         "Throwing Trap",          "Slowness II for 10s on you.",         "COMMON",     7, 3,
                effects(eff("minecraft:slowness", 200, 1))));
        arr.add(itemJson("escape_bomb",           "Escape Bomb",            "Burst speed + brief invisibility.",   "RARE",      25, 2,
                effects(eff("minecraft:speed", 200, 2), eff("minecraft:invisibility", 80, 0))));
        arr.add(itemJson("tracking_jammer",       "Tracking Jammer",        "Brief night vision.",                 "RARE",      30, 2,
                effects(eff("minecraft:night_vision", 600, 0))));
        arr.add(itemJson("improved_heist_tool",   "Improved Heist Tool",    "Strength II for 20s.",                "RARE",      35, 1,
                effects(eff("minecraft:strength", 400, 1))));
        arr.add(itemJson("rocket_badge",          "Rocket Badge",           "Resistance I for 60s.",               "EPIC",      80, 1,
                effects(eff("minecraft:resistance", 1200, 0))));
        arr.add(itemJson("double_jammer",         "Double Jammer",          "Invisibility + night vision 15s.",    "EPIC",      90, 1,
                effects(eff("minecraft:invisibility", 300, 0), eff("minecraft:night_vision", 300, 0))));
        arr.add(itemJson("escape_cloak",          "Escape Cloak",           "Invisibility II for 30s.",            "EPIC",     100, 1,
                effects(eff("minecraft:invisibility", 600, 1))));
        arr.add(itemJson("rocket_master_key",     "Rocket Master Key",      "Strength II for 30s.",                "LEGENDARY",250, 1,
                effects(eff("minecraft:strength", 600, 1))));
        arr.add(itemJson("device_x",              "Device X",               "Speed III + jump boost III for 30s.", "LEGENDARY",300, 1,
                effects(eff("minecraft:speed", 600, 2), eff("minecraft:jump_boost", 600, 2))));
        arr.add(itemJson("covet_ultra",           "Covet Ultra",            "Strength III + Resistance II for 60s.","LEGENDARY",400, 1,
                effects(eff("minecraft:strength", 1200, 2), eff("minecraft:resistance", 1200, 1))));
        return gson.toJson(arr);
    }

    /**
     * Writes the keys parseEntry reads except itemId, itemCount and commands, which take their
     * defaults on load.
     */
    private static JsonObject itemJson(String id, String name, String desc, String tier, long price, int limit, JsonArray fx) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", name);
        o.addProperty("description", desc);
        o.addProperty("tier", tier);
        o.addProperty("price", price);
        o.addProperty("dailyLimit", limit);
        o.add("effects", fx);
        return o;
    }
    private static JsonArray effects(JsonObject... fx) {
        JsonArray a = new JsonArray();
        for (JsonObject o : fx) a.add(o);
        return a;
    }
    /**
     * duration is in ticks and amp is the zero-based level, the same as in EffectEntry.
     */
    private static JsonObject eff(String effect, int duration, int amp) {
        JsonObject o = new JsonObject();
        o.addProperty("effect", effect);
        o.addProperty("durationTicks", duration);
        o.addProperty("amplifier", amp);
        return o;
    }
}

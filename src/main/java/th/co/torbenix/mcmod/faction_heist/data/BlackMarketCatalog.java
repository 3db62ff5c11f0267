/*
 * Builds the Black Market stock as one list of MarketItem per tier and answers which items a given
 * tier ceiling unlocks. rebuild() runs once when the class loads and can be called again later. It
 * uses BlackMarketConfigLoader's parsed entries when that loader reports success, and otherwise
 * fills the lists from fixed built-in items. Each entry holds a Supplier<ItemStack> rather than a
 * stack, so item registries are touched only when a stack is requested. stockForTier() then merges
 * the per-tier lists up to the requested tier.
 */
package th.co.torbenix.mcmod.faction_heist.data;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;

/**
 * Black Market catalog grouped by tier. Item stacks are created lazily through
 * suppliers, so no registry lookup happens while the catalog is built.
 *
 *  - rebuild() consults BlackMarketConfigLoader. When the config is loaded,
 *    items are built entirely from JSON (id / displayName / itemId / commands).
 *  - Built-in legacy items are used as a fallback when no config is loaded.
 */
public final class BlackMarketCatalog {

    private BlackMarketCatalog() {}

    /**
     * Public map from tier to its items, written only by rebuild() in this class; after a rebuild,
     * each Tier constant maps to a list, possibly empty.
     */
    public static final Map<BlackMarketManager.Tier, List<MarketItem>> BY_TIER =
            new EnumMap<>(BlackMarketManager.Tier.class);

    static {
        // Runs when the class is initialised, so if the config loader has not loaded by then the
        // legacy items fill the catalog until rebuild() is called again.
        rebuild();
    }

    /**
     * Refills the same map rather than replacing it, so code holding BY_TIER sees the new
     * contents; synchronized keeps two rebuilds from interleaving their clear and add steps.
     */
    public static synchronized void rebuild() {
        BY_TIER.clear();
        // Giving every tier an empty list first lets the adds below and stockForTier call get()
        // without null checks, even for tiers the config never names.
        for (BlackMarketManager.Tier t : BlackMarketManager.Tier.values()) BY_TIER.put(t, new ArrayList<>());

        // Build a registry of known item references.
        Map<String, Supplier<Item>> registryMap = builtInItemSuppliers();

        // A loaded config replaces the legacy items entirely, even when it parsed to zero entries,
        // which leaves every tier empty.
        if (BlackMarketConfigLoader.isLoaded()) {
            // all() walks a HashMap, so item order within a tier follows hashing, not the order of
            // the JSON file.
            for (BlackMarketConfigLoader.ItemEntry e : BlackMarketConfigLoader.all()) {
                // Missing or unknown tier names land in COMMON.
                BlackMarketManager.Tier tier = BlackMarketConfigLoader.parseTier(e.tier);
                Supplier<ItemStack> stackSupplier;
                // An explicit itemId takes priority over matching the entry id against the mod's
                // built-in items.
                if (e.itemId != null && !e.itemId.isEmpty()) {
                    ResourceLocation rl;
                    // A malformed id is kept as null instead of failing the rebuild, so the
                    // problem only shows when the stack is requested.
                    try { rl = ResourceLocation.parse(e.itemId); } catch (Exception ex) { rl = null; }
                    final ResourceLocation finalRl = rl;
                    // Counts below one are raised to one: itemCount 0 or -4 gives a single item,
                    // while 16 stays 16.
                    final int count = Math.max(1, e.itemCount);
                    stackSupplier = () -> {
                        // An unparsable item id yields an empty stack.
                        if (finalRl == null) return ItemStack.EMPTY;
                        // The lookup happens at call time, so the item registry must be populated
                        // before this supplier is invoked.
                        Item it = BuiltInRegistries.ITEM.get(finalRl);
                        return new ItemStack(it, count);
                    };
                } else {
                    // Without itemId the entry id must be a built-in key, or the entry is left out
                    // of the catalog; itemCount is ignored on this path because the stack is
                    // always one item.
                    Supplier<Item> supplier = registryMap.get(e.id);
                    if (supplier == null) continue;
                    stackSupplier = () -> new ItemStack(supplier.get(), 1);
                }
                // A missing display name falls back to the id, and a missing description to an
                // empty string.
                MarketItem mi = new MarketItem(
                        e.displayName != null ? e.displayName : e.id,
                        e.description != null ? e.description : "",
                        tier, e.price, e.dailyLimit, stackSupplier
                );
                // Commands are attached after construction because this constructor takes none;
                // parseEntry never leaves this list null, so entries without commands get an empty
                // list.
                mi.purchaseCommands = e.commands;
                BY_TIER.get(tier).add(mi);
            }
        } else {
            // Fallback path: four fixed tier lists, whose immutable List.of contents are copied
            // into the mutable per-tier lists by addAll.
            BY_TIER.get(BlackMarketManager.Tier.COMMON).addAll(legacyCommon());
            BY_TIER.get(BlackMarketManager.Tier.RARE).addAll(legacyRare());
            BY_TIER.get(BlackMarketManager.Tier.EPIC).addAll(legacyEpic());
            BY_TIER.get(BlackMarketManager.Tier.LEGENDARY).addAll(legacyLegendary());
        }
    }

    /**
     * Returns a new list holding every tier whose ordinal is at most maxTier's, lowest first; with
     * maxTier as the second declared tier, the result is the first tier's items followed by the
     * second's. maxTier must not be null.
     */
    public static List<MarketItem> stockForTier(BlackMarketManager.Tier maxTier) {
        List<MarketItem> all = new ArrayList<>();
        for (BlackMarketManager.Tier t : BlackMarketManager.Tier.values()) {
            // values() is in declaration order, so the first tier above the ceiling ends the loop.
            if (t.ordinal() > maxTier.ordinal()) break;
            all.addAll(BY_TIER.getOrDefault(t, List.of()));
        }
        return all;
    }

    /**
     * Maps config ids to deferred lookups of the mod's items; the keys match the ids in the
     * loader's default JSON, which has no itemId, so those defaults resolve through this map.
     */
    private static Map<String, Supplier<Item>> builtInItemSuppliers() {
        Map<String, Supplier<Item>> m = new HashMap<>();
        m.put("smoke_ball", () -> ModItems.SMOKE_BALL.get());
        m.put("minor_speed_booster", () -> ModItems.MINOR_SPEED_BOOSTER.get());
        m.put("throwing_trap", () -> ModItems.THROWING_TRAP.get());
        m.put("escape_bomb", () -> ModItems.ESCAPE_BOMB.get());
        m.put("tracking_jammer", () -> ModItems.TRACKING_JAMMER.get());
        m.put("improved_heist_tool", () -> ModItems.IMPROVED_HEIST_TOOL.get());
        m.put("rocket_badge", () -> ModItems.ROCKET_BADGE.get());
        m.put("double_jammer", () -> ModItems.DOUBLE_JAMMER.get());
        m.put("escape_cloak", () -> ModItems.ESCAPE_CLOAK.get());
        m.put("rocket_master_key", () -> ModItems.ROCKET_MASTER_KEY.get());
        m.put("device_x", () -> ModItems.DEVICE_X.get());
        m.put("covet_ultra", () -> ModItems.COVET_ULTRA.get());
        return m;
    }

    /**
     * Used only when no config is loaded; every legacy stack supplier yields one item.
     */
    private static List<MarketItem> legacyCommon() {
        return List.of(
                item("Smoke Ball",        "Tosses smoke to break line-of-sight.", BlackMarketManager.Tier.COMMON, 5L, 5, () -> new ItemStack(ModItems.SMOKE_BALL.get(), 1)),
                item("Potion",            "Heals 4 hearts.",                       BlackMarketManager.Tier.COMMON, 4L, 8, () -> new ItemStack(Items.POTION, 1)),
                item("Minor Speed Booster","Brief speed boost.",                   BlackMarketManager.Tier.COMMON, 6L, 4, () -> new ItemStack(ModItems.MINOR_SPEED_BOOSTER.get(), 1)),
                item("Throwing Trap",     "Slows pursuers briefly.",               BlackMarketManager.Tier.COMMON, 7L, 3, () -> new ItemStack(ModItems.THROWING_TRAP.get(), 1))
        );
    }

    private static List<MarketItem> legacyRare() {
        return List.of(
                item("Escape Bomb",         "Cancels one location broadcast.",      BlackMarketManager.Tier.RARE, 25L, 2, () -> new ItemStack(ModItems.ESCAPE_BOMB.get(), 1)),
                item("Tracking Jammer",     "Disrupts trainer radar.",              BlackMarketManager.Tier.RARE, 30L, 2, () -> new ItemStack(ModItems.TRACKING_JAMMER.get(), 1)),
                item("Improved Heist Tool", "+5% steal chance.",                    BlackMarketManager.Tier.RARE, 35L, 1, () -> new ItemStack(ModItems.IMPROVED_HEIST_TOOL.get(), 1))
        );
    }

    private static List<MarketItem> legacyEpic() {
        return List.of(
                item("Rocket Badge",  "Boosts infamy gain.",                          BlackMarketManager.Tier.EPIC, 80L, 1, () -> new ItemStack(ModItems.ROCKET_BADGE.get(), 1)),
                item("Double Jammer", "Cancels two broadcasts.",                      BlackMarketManager.Tier.EPIC, 90L, 1, () -> new ItemStack(ModItems.DOUBLE_JAMMER.get(), 1)),
                item("Escape Cloak",  "Reduces broadcast range.",                     BlackMarketManager.Tier.EPIC, 100L, 1, () -> new ItemStack(ModItems.ESCAPE_CLOAK.get(), 1))
        );
    }

    private static List<MarketItem> legacyLegendary() {
        return List.of(
                item("Rocket Master Key","Used in exclusive Rocket events.",  BlackMarketManager.Tier.LEGENDARY, 250L, 1, () -> new ItemStack(ModItems.ROCKET_MASTER_KEY.get(), 1)),
                item("Device X",         "Single-use heist device.",          BlackMarketManager.Tier.LEGENDARY, 300L, 1, () -> new ItemStack(ModItems.DEVICE_X.get(), 1)),
                item("Covet Ultra",      "Special battle assist skill.",      BlackMarketManager.Tier.LEGENDARY, 400L, 1, () -> new ItemStack(ModItems.COVET_ULTRA.get(), 1))
        );
    }

    /**
     * Shorthand for the MarketItem constructor so each legacy item fits on one line.
     */
    private static MarketItem item(String name, String desc, BlackMarketManager.Tier tier, long price, int dailyLimit,
                                   Supplier<ItemStack> stack) {
        return new MarketItem(name, desc, tier, price, dailyLimit, stack);
    }
}

package th.co.torbenix.mcmod.faction_heist.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Nothing here is registered until ITEMS is attached to the mod event bus elsewhere, and every
     * Supplier below resolves only after that.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("faction_heist");

    /**
     * The factory is a constructor reference, so a new ZoneToolItem is created when registration
     * runs, not when this class loads.
     */
    public static final Supplier<Item> ZONE_TOOL_ITEM =
            ITEMS.register("zone_tool_item", ZoneToolItem::new);

    /**
     * The first argument is the permanent flag; the label string is stored only for the label()
     * accessor.
     */
    public static final Supplier<Item> HEIST_GUARD_CHARM =
            ITEMS.register("heist_guard_charm", () -> new HeistGuardItem(false, "Heist Guard Charm"));

    public static final Supplier<Item> HEIST_GUARD_ETERNAL =
            ITEMS.register("heist_guard_eternal", () -> new HeistGuardItem(true, "Heist Guard Eternal"));

    // Black market items; durations in ticks (20 per second)
    public static final Supplier<Item> SMOKE_BALL =
            ITEMS.register("smoke_ball", () -> new BlackMarketItem("smoke_ball",
                    "Brief invisibility for 5s.",
                    () -> List.of(
                            new MobEffectInstance(MobEffects.INVISIBILITY, 5 * 20, 0),
                            new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 5 * 20, 1))));

    /**
     * 30 * 20 = 600 ticks with amplifier 0, which is Speed I.
     */
    public static final Supplier<Item> MINOR_SPEED_BOOSTER =
            ITEMS.register("minor_speed_booster", () -> new BlackMarketItem("minor_speed_booster",
                    "Speed I for 30s.",
                    () -> List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30 * 20, 0))));

    /**
     * The effect is applied to the user; amplifier 1 gives Slowness II for 200 ticks.
     */
    public static final Supplier<Item> THROWING_TRAP =
            ITEMS.register("throwing_trap", () -> new BlackMarketItem("throwing_trap",
                    "Slowness II for 10s on you (use to lay a trap on yourself).",
                    () -> List.of(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10 * 20, 1))));

    /**
     * Speed amplifier 2 (Speed III) lasts 200 ticks and invisibility lasts 80, so the player turns
     * visible again while still sped up.
     */
    public static final Supplier<Item> ESCAPE_BOMB =
            ITEMS.register("escape_bomb", () -> new BlackMarketItem("escape_bomb",
                    "Burst of speed and brief invisibility.",
                    () -> List.of(
                            new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 10 * 20, 2),
                            new MobEffectInstance(MobEffects.INVISIBILITY, 4 * 20, 0))));

    /**
     * Night vision for 600 ticks at amplifier 0.
     */
    public static final Supplier<Item> TRACKING_JAMMER =
            ITEMS.register("tracking_jammer", () -> new BlackMarketItem("tracking_jammer",
                    "Brief night vision; disrupt pursuit.",
                    () -> List.of(new MobEffectInstance(MobEffects.NIGHT_VISION, 30 * 20, 0))));

    /**
     * 20 * 20 = 400 ticks of Strength II.
     */
    public static final Supplier<Item> IMPROVED_HEIST_TOOL =
            ITEMS.register("improved_heist_tool", () -> new BlackMarketItem("improved_heist_tool",
                    "Strength II for 20s.",
                    () -> List.of(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20 * 20, 1))));

    /**
     * 60 * 20 = 1200 ticks of Resistance I.
     */
    public static final Supplier<Item> ROCKET_BADGE =
            ITEMS.register("rocket_badge", () -> new BlackMarketItem("rocket_badge",
                    "Wear with pride. Resistance I for 60s.",
                    () -> List.of(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60 * 20, 0))));

    /**
     * Both effects share 300 ticks, so they start and end together.
     */
    public static final Supplier<Item> DOUBLE_JAMMER =
            ITEMS.register("double_jammer", () -> new BlackMarketItem("double_jammer",
                    "Strong invisibility + night vision for 15s.",
                    () -> List.of(
                            new MobEffectInstance(MobEffects.INVISIBILITY, 15 * 20, 0),
                            new MobEffectInstance(MobEffects.NIGHT_VISION, 15 * 20, 0))));

    /**
     * Invisibility with amplifier 1 for 600 ticks.
     */
    public static final Supplier<Item> ESCAPE_CLOAK =
            ITEMS.register("escape_cloak", () -> new BlackMarketItem("escape_cloak",
                    "Invisibility II for 30s.",
                    () -> List.of(new MobEffectInstance(MobEffects.INVISIBILITY, 30 * 20, 1))));

    /**
     * Same effect and level as the improved heist tool, but 600 ticks instead of 400.
     */
    public static final Supplier<Item> ROCKET_MASTER_KEY =
            ITEMS.register("rocket_master_key", () -> new BlackMarketItem("rocket_master_key",
                    "A heavy key. Briefly grants Strength II.",
                    () -> List.of(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 30 * 20, 1))));

    /**
     * Amplifier 2 on both effects gives level III each, for 600 ticks.
     */
    public static final Supplier<Item> DEVICE_X =
            ITEMS.register("device_x", () -> new BlackMarketItem("device_x",
                    "Single-use surge: speed III + jump boost III for 30s.",
                    () -> List.of(
                            new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30 * 20, 2),
                            new MobEffectInstance(MobEffects.JUMP, 30 * 20, 2))));

    /**
     * Strength III and Resistance II, each for 1200 ticks, the longest durations in this list.
     */
    public static final Supplier<Item> COVET_ULTRA =
            ITEMS.register("covet_ultra", () -> new BlackMarketItem("covet_ultra",
                    "Battle assist: Strength III + Resistance II for 60s.",
                    () -> List.of(
                            new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60 * 20, 2),
                            new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60 * 20, 1))));
}

/*
 * Declares the mod's tunable settings as one NeoForge ModConfigSpec: each public static handle is
 * created once, inside a single static initializer, by a shared builder. The builder's push and
 * pop calls group keys into named sections such as heist, escape and npcGrunt.autoParty. Integer
 * and double entries carry a default and inclusive bounds, while boolean and string entries carry
 * only a default. After the last pop the builder is turned into SPEC, and other code reads current
 * values through each handle's get(). The class also subscribes to config load events, but its
 * handler leaves the values untouched.
 */
package th.co.torbenix.mcmod.faction_heist;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "faction_heist")
public class Config {

    /**
     * One builder is shared by every definition below. It is declared above the static block, and
     * static initializers run in textual order, so it exists before the block uses it. Its push
     * and pop calls keep a stack of section names, and each define files its key under the
     * sections open at that moment.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- Faction ---
    public static final ModConfigSpec.BooleanValue ALLOW_FACTION_CHANGE;
    /**
     * Bounded 0 to 6 with default 3, and defined in the faction section beside the faction-change
     * flag, which gives the key faction.maxSafeSlots.
     */
    public static final ModConfigSpec.IntValue MAX_SAFE_SLOTS;

    // --- Heist ---
    public static final ModConfigSpec.IntValue HEIST_DISTANCE_BLOCKS;
    /**
     * The success cooldown defaults to 300 s (5 minutes) and the failure cooldown to 900 s (15
     * minutes); their upper bounds differ as well, 7200 s against 14400 s.
     */
    public static final ModConfigSpec.IntValue HEIST_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue HEIST_FAIL_COOLDOWN_SECONDS;
    /**
     * Escape values are declared among the heist handles but defined in the escape section, so
     * their keys read escape.durationSeconds and so on. The default 3600 s is one hour, with a
     * floor of 60 s.
     */
    public static final ModConfigSpec.IntValue ESCAPE_DURATION_SECONDS;
    /**
     * Each of the two offset bounds is range-checked on its own (min 0 to 200, max 1 to 400); the
     * spec does not compare one with the other.
     */
    public static final ModConfigSpec.IntValue ESCAPE_BROADCAST_OFFSET_MIN;
    public static final ModConfigSpec.IntValue ESCAPE_BROADCAST_OFFSET_MAX;
    /**
     * The four per-rank intervals are defined without comment text and share the 30 to 7200 s
     * range, with defaults climbing 300, 600, 900 and 1200 s from ROOKIE to BOSS.
     */
    public static final ModConfigSpec.IntValue BROADCAST_INTERVAL_ROOKIE_SECONDS;
    public static final ModConfigSpec.IntValue BROADCAST_INTERVAL_AGENT_SECONDS;
    public static final ModConfigSpec.IntValue BROADCAST_INTERVAL_ADMIN_SECONDS;
    public static final ModConfigSpec.IntValue BROADCAST_INTERVAL_BOSS_SECONDS;
    /**
     * Double-valued, unlike the integer handles around it. The default 1.5 blocks per tick equals
     * 30 blocks per second at the standard 20 ticks per second.
     */
    public static final ModConfigSpec.DoubleValue ESCAPE_MAX_BLOCKS_PER_TICK;
    // Anti-exploit thresholds
    public static final ModConfigSpec.IntValue ESCAPE_FLY_TIMEOUT_TICKS;
    /**
     * At 20 ticks per second the stationary default of 6000 ticks is 5 minutes, and the airborne
     * default of 200 ticks is 10 seconds.
     */
    public static final ModConfigSpec.IntValue ESCAPE_STATIONARY_TIMEOUT_TICKS;
    /**
     * Its key heist.rewardInfamy shares the leaf name rewardInfamy with ESCAPE_REWARD_INFAMY's key
     * escape.rewardInfamy; the two stay separate only because they sit in different sections.
     */
    public static final ModConfigSpec.IntValue HEIST_REWARD_INFAMY;
    public static final ModConfigSpec.IntValue ESCAPE_REWARD_INFAMY;
    public static final ModConfigSpec.IntValue ESCAPE_FAIL_INFAMY_PENALTY;
    public static final ModConfigSpec.IntValue HEIST_DEFEAT_TRAINER_REPUTATION;
    public static final ModConfigSpec.IntValue HEIST_DEFEAT_INFAMY_PENALTY;
    /**
     * Kept apart from HEIST_REWARD_DARK_COINS, which is defined in the rewards section rather than
     * escape.
     */
    public static final ModConfigSpec.IntValue ESCAPE_REWARD_DARK_COINS;

    // --- Association ---
    public static final ModConfigSpec.IntValue COMPENSATION_POKEDOLLARS;
    /**
     * The bounty thresholds are defined in the bountyTiers section, while COMPENSATION_POKEDOLLARS
     * just above is defined in the association section.
     */
    public static final ModConfigSpec.IntValue BOUNTY_THRESHOLD_LOW;
    public static final ModConfigSpec.IntValue BOUNTY_THRESHOLD_MEDIUM;
    public static final ModConfigSpec.IntValue BOUNTY_THRESHOLD_HIGH;
    public static final ModConfigSpec.IntValue BOUNTY_THRESHOLD_S_RANK;

    // --- Reputation ---
    public static final ModConfigSpec.IntValue REP_HEIST_DEFEND_KILL;
    public static final ModConfigSpec.IntValue REP_RECOVERY_HELP;
    public static final ModConfigSpec.IntValue REP_NEWBIE_HELP_BONUS;
    public static final ModConfigSpec.IntValue REP_RANSOM_PAY_PENALTY;
    /**
     * Like the other reputation amounts, a penalty is stored as a non-negative number from 0 to
     * 1000, per its description the amount lost.
     */
    public static final ModConfigSpec.IntValue REP_FRIENDLY_FIRE_PENALTY;
    public static final ModConfigSpec.IntValue REP_INTERFERE_PENALTY;
    public static final ModConfigSpec.IntValue REP_RETURN_MISTAKE_BONUS;
    public static final ModConfigSpec.IntValue REP_SURRENDER_BONUS;
    /**
     * These INFAMY_ handles are defined in the reputation section alongside the REP_ values, so
     * their keys begin with reputation. even though they concern infamy.
     */
    public static final ModConfigSpec.IntValue INFAMY_SURRENDER_PENALTY;
    public static final ModConfigSpec.IntValue INFAMY_CAUGHT_PENALTY;
    public static final ModConfigSpec.IntValue INFAMY_HQ_RVR_PENALTY;

    // --- Recovery quest ---
    public static final ModConfigSpec.IntValue RECOVERY_HELP_POKEDOLLARS;
    /**
     * Range 1 to 256 blocks with default 16; the recovery section also holds the helper payout and
     * the Rocket's coin bonus.
     */
    public static final ModConfigSpec.IntValue RECOVERY_RANGE_BLOCKS;
    public static final ModConfigSpec.IntValue RECOVERY_FAIL_DARK_COIN_BONUS;

    // --- Daily quests ---
    public static final ModConfigSpec.IntValue DAILY_TRAINER_REP_REWARD;
    public static final ModConfigSpec.IntValue DAILY_TRAINER_POKEDOLLARS_REWARD;
    public static final ModConfigSpec.IntValue DAILY_ROCKET_INFAMY_REWARD;
    /**
     * Coin bounds for the daily Rocket reward, default 5 and 20; each is checked only against its
     * own 0 to 1000 range.
     */
    public static final ModConfigSpec.IntValue DAILY_ROCKET_DARK_COIN_MIN;
    public static final ModConfigSpec.IntValue DAILY_ROCKET_DARK_COIN_MAX;
    /**
     * The required-count entries have a floor of 1, so the spec accepts no zero goal for any of
     * these four quests.
     */
    public static final ModConfigSpec.IntValue DAILY_CATCH_REQUIRED;
    public static final ModConfigSpec.IntValue DAILY_HEIST_WIN_REQUIRED;
    public static final ModConfigSpec.IntValue DAILY_ROCKET_DEFEAT_REQUIRED;
    public static final ModConfigSpec.IntValue DAILY_RECOVERY_HELP_REQUIRED;

    // --- Anti-exploit ---
    public static final ModConfigSpec.IntValue PURCHASE_LAG_COOLDOWN_TICKS;
    /**
     * At 20 ticks per second the purchase gap default of 20 ticks is one second and the HQ check
     * default of 10 ticks is half a second.
     */
    public static final ModConfigSpec.IntValue HQ_BLOCK_TRAINER_CHECK_INTERVAL_TICKS;

    // --- AFK ---
    public static final ModConfigSpec.IntValue HEIST_HIGH_RANK_BONUS_INFAMY;
    /**
     * Default 1200 ticks, bounded 20 to 72000 ticks, which at 20 ticks per second spans 1 second
     * to one hour.
     */
    public static final ModConfigSpec.IntValue AFK_THRESHOLD_TICKS;
    public static final ModConfigSpec.IntValue AFK_PENALTY_REPUTATION;
    /**
     * Both level thresholds are defined in their own compensationLevelThresholds section with
     * range 1 to 100 and defaults 40 and 70. By the descriptions S tier starts above 40, so a
     * level-40 pokemon is A tier and a level-41 one S tier.
     */
    public static final ModConfigSpec.IntValue COMPENSATION_S_LEVEL_THRESHOLD;
    public static final ModConfigSpec.IntValue COMPENSATION_SS_LEVEL_THRESHOLD;

    // --- Battle types ---
    public static final ModConfigSpec.ConfigValue<String> BATTLE_TYPE_ROOKIE;
    /**
     * Battle types are free-form strings; the accepted words appear only in the rookie entry's
     * description, and the spec applies no check to the text.
     */
    public static final ModConfigSpec.ConfigValue<String> BATTLE_TYPE_AGENT;
    public static final ModConfigSpec.ConfigValue<String> BATTLE_TYPE_ADMIN;
    public static final ModConfigSpec.ConfigValue<String> BATTLE_TYPE_BOSS;

    // --- Events scheduler (0 = disabled) ---
    public static final ModConfigSpec.IntValue AUTO_FACTION_WAR_DOW;
    /**
     * Day of week runs 1 to 7 with 0 reserved for off, and the hour runs 0 to 23. The defaults 7
     * and 18 give Sunday at 18:00 UTC by the description's numbering.
     */
    public static final ModConfigSpec.IntValue AUTO_FACTION_WAR_HOUR_UTC;
    public static final ModConfigSpec.IntValue AUTO_BANK_RAID_DOM;
    /**
     * The bank-raid defaults, day 1 and hour 18, mean the first day of each month at 18:00 UTC by
     * the description's numbering.
     */
    public static final ModConfigSpec.IntValue AUTO_BANK_RAID_HOUR_UTC;

    // --- Storage / retention ---
    public static final ModConfigSpec.IntValue STOLEN_LOG_RETENTION_DAYS;

    // --- Zone polygon tool ---
    public static final ModConfigSpec.IntValue ZONE_MIN_POINTS;

    // --- Heist auto-detect ---
    public static final ModConfigSpec.IntValue HEIST_AUTO_DETECT_RANGE;

    // --- NPC merchant names (admin places NPCs manually; these are the display names they recognise) ---
    public static final ModConfigSpec.ConfigValue<String> BLACK_MARKET_NPC_NAME;
    /**
     * Each name is a plain string with a default, defined under the npcNames section; the spec
     * does not check the text.
     */
    public static final ModConfigSpec.ConfigValue<String> ASSOCIATION_NPC_NAME;
    public static final ModConfigSpec.ConfigValue<String> RANK_HALL_NPC_NAME;
    public static final ModConfigSpec.ConfigValue<String> BOSS_ROCKET_NPC_NAME;
    public static final ModConfigSpec.ConfigValue<String> RESEARCH_LAB_NPC_NAME;
    public static final ModConfigSpec.ConfigValue<String> TRAINING_ROOM_NPC_NAME;

    // --- Compensation tiers (per stolen pokemon level) ---
    public static final ModConfigSpec.IntValue COMPENSATION_A_POKEDOLLARS;
    /**
     * Tier defaults rise 5000, 10000 and 15000, each bounded 0 to 1,000,000 and defined in the
     * association section.
     */
    public static final ModConfigSpec.IntValue COMPENSATION_S_POKEDOLLARS;
    public static final ModConfigSpec.IntValue COMPENSATION_SS_POKEDOLLARS;

    // --- Heist rewards (Dark Coins on heist victory) ---
    public static final ModConfigSpec.IntValue HEIST_REWARD_DARK_COINS;

    // --- Bounty / boss infamy ---
    public static final ModConfigSpec.IntValue BOUNTY_PLACED_INFAMY;
    /**
     * Both infamy amounts are defined in the association section, each bounded 0 to 1000.
     */
    public static final ModConfigSpec.IntValue BOSS_PUNISH_INFAMY;

    // --- Reputation discounts (as % bonus for shop & compensation) ---
    public static final ModConfigSpec.IntValue REP_DISCOUNT_RANGER_PERCENT;
    /**
     * The three percentages are each bounded 0 to 50, with defaults 5, 10 and 15 for the ranger,
     * elite and champion tiers.
     */
    public static final ModConfigSpec.IntValue REP_DISCOUNT_ELITE_PERCENT;
    public static final ModConfigSpec.IntValue REP_DISCOUNT_CHAMPION_PERCENT;

    // --- Raid boss rewards ---
    public static final ModConfigSpec.IntValue RAID_BOSS_REWARD_POKEDOLLARS;
    /**
     * Raid boss rewards and the legendary contest values below are defined in the events section.
     */
    public static final ModConfigSpec.IntValue RAID_BOSS_REWARD_REPUTATION;

    // --- Legendary contest ---
    public static final ModConfigSpec.IntValue LEGENDARY_CONTEST_DURATION_SECONDS;
    /**
     * Contest length is bounded 60 to 7200 s (default 600 s, ten minutes), and the payout defaults
     * to 25000.
     */
    public static final ModConfigSpec.IntValue LEGENDARY_CONTEST_REWARD_POKEDOLLARS;

    // --- Ransom request ---
    public static final ModConfigSpec.IntValue RANSOM_REJECT_REPUTATION;
    public static final ModConfigSpec.IntValue RANSOM_REJECT_INFAMY;
    /**
     * The ransom entries sit in their own ransom section; the time-to-live runs 30 to 3600 s with
     * a default of 300 s, five minutes.
     */
    public static final ModConfigSpec.IntValue RANSOM_TTL_SECONDS;

    // --- Progression exp ---
    public static final ModConfigSpec.IntValue TRAINER_EXP_RANGER;
    /**
     * Every experience threshold has a floor of 1 and a ceiling of 1,000,000, with defaults 500,
     * 2000 and 5000 for each ladder.
     */
    public static final ModConfigSpec.IntValue TRAINER_EXP_ELITE;
    public static final ModConfigSpec.IntValue TRAINER_EXP_CHAMPION;
    public static final ModConfigSpec.IntValue ROCKET_EXP_AGENT;
    public static final ModConfigSpec.IntValue ROCKET_EXP_ADMIN;
    public static final ModConfigSpec.IntValue ROCKET_EXP_BOSS;

    // --- Bounty rewards (PokéDollars) ---
    public static final ModConfigSpec.IntValue BOUNTY_REWARD_LOW;
    /**
     * Defined in the association section rather than bountyTiers, with defaults 500, 2000, 5000
     * and 15000.
     */
    public static final ModConfigSpec.IntValue BOUNTY_REWARD_MEDIUM;
    public static final ModConfigSpec.IntValue BOUNTY_REWARD_HIGH;
    public static final ModConfigSpec.IntValue BOUNTY_REWARD_S_RANK;

    /**
     * The faction war defaults to 1800 s (30 minutes) and the bank raid to 300 s (5 minutes), both
     * with a 60 s floor.
     */
    public static final ModConfigSpec.IntValue FACTION_WAR_DURATION_SECONDS;
    public static final ModConfigSpec.IntValue BANK_RAID_DURATION_SECONDS;
    public static final ModConfigSpec.IntValue BANK_RAID_DARK_COINS_PER_INTERVAL;

    // --- Black market ---
    public static final ModConfigSpec.IntValue BLACK_MARKET_STOCK_PER_TIER;
    /**
     * Stock per tier runs 1 to 20 (default 3) and rotation 1 to 30 days (default 1), both under
     * the blackMarket section.
     */
    public static final ModConfigSpec.IntValue BLACK_MARKET_ROTATION_DAYS;

    /**
     * Defined in the events section as events.autoScheduler, not in the autoSchedule section that
     * holds the day and hour values.
     */
    public static final ModConfigSpec.BooleanValue AUTO_EVENT_SCHEDULER;

    public static final ModConfigSpec.BooleanValue FEATURE_SAFE_SLOT_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_PROTECTION_ITEM_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_HEIST_AURA_ENABLED;
    /**
     * The one integer among the feature toggles: the dwell time for the aura, 1 to 60 s with
     * default 3, defined in the features section.
     */
    public static final ModConfigSpec.IntValue HEIST_AURA_DWELL_SECONDS;
    public static final ModConfigSpec.BooleanValue FEATURE_RANSOM_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_RECOVERY_QUEST_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_BLACK_MARKET_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_DAILY_QUESTS_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_BOUNTY_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_EVENTS_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_HQ_ROOMS_ENABLED;
    public static final ModConfigSpec.BooleanValue FEATURE_PROMOTION_QUESTS_ENABLED;
    /**
     * Its config key is escapeAntiCheatEnabled, which differs from the field name.
     */
    public static final ModConfigSpec.BooleanValue FEATURE_ANTICHEAT_ENABLED;

    // --- Display names (internal id unchanged, UI shows this string) ---
    public static final ModConfigSpec.ConfigValue<String> FACTION_DISPLAY_TRAINER;
    /**
     * Defaults match the plain faction and rank words; each is an unchecked string in the
     * displayNames section.
     */
    public static final ModConfigSpec.ConfigValue<String> FACTION_DISPLAY_ROCKET;
    public static final ModConfigSpec.ConfigValue<String> FACTION_DISPLAY_NONE;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_TRAINER_BEGINNER;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_TRAINER_RANGER;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_TRAINER_ELITE;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_TRAINER_CHAMPION;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_ROCKET_ROOKIE;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_ROCKET_AGENT;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_ROCKET_ADMIN;
    public static final ModConfigSpec.ConfigValue<String> RANK_DISPLAY_ROCKET_BOSS;

    // --- Database (optional StolenLog mirror) ---
    public static final ModConfigSpec.BooleanValue MYSQL_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_URL;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_USER;
    public static final ModConfigSpec.ConfigValue<String> MYSQL_PASSWORD;

    // --- Rocket NPC grunt villains (tagged NPCs) ---
    public static final ModConfigSpec.BooleanValue FEATURE_NPC_GRUNT_ENABLED;
    /**
     * Sight ranges default to 3, 5, 6 and 7 blocks from Rookie to Boss, each bounded 1 to 32.
     */
    public static final ModConfigSpec.IntValue NPC_SIGHT_RANGE_ROOKIE;
    public static final ModConfigSpec.IntValue NPC_SIGHT_RANGE_AGENT;
    public static final ModConfigSpec.IntValue NPC_SIGHT_RANGE_ADMIN;
    public static final ModConfigSpec.IntValue NPC_SIGHT_RANGE_BOSS;
    public static final ModConfigSpec.BooleanValue NPC_SIGHT_REQUIRE_LOS;
    public static final ModConfigSpec.BooleanValue NPC_SIGHT_REQUIRE_FACING;
    /**
     * A double in the range -1.0 to 1.0; with unit vectors the dot product is the cosine of the
     * angle between them.
     */
    public static final ModConfigSpec.DoubleValue NPC_FACING_DOT_THRESHOLD;
    public static final ModConfigSpec.IntValue NPC_ENGAGE_DELAY_TICKS;
    public static final ModConfigSpec.IntValue NPC_FLEE_DURATION_SECONDS;
    public static final ModConfigSpec.IntValue NPC_DEFEATED_COOLDOWN_SECONDS;
    public static final ModConfigSpec.BooleanValue NPC_REQUIRE_PVP_ZONE;
    /**
     * The party level and party count handles are defined in the nested npcGrunt.autoParty
     * section.
     */
    public static final ModConfigSpec.IntValue NPC_PARTY_LEVEL_ROOKIE;
    public static final ModConfigSpec.IntValue NPC_PARTY_LEVEL_AGENT;
    public static final ModConfigSpec.IntValue NPC_PARTY_LEVEL_ADMIN;
    public static final ModConfigSpec.IntValue NPC_PARTY_LEVEL_BOSS;
    public static final ModConfigSpec.IntValue NPC_PARTY_COUNT_ROOKIE;
    public static final ModConfigSpec.IntValue NPC_PARTY_COUNT_AGENT;
    public static final ModConfigSpec.IntValue NPC_PARTY_COUNT_ADMIN;
    public static final ModConfigSpec.IntValue NPC_PARTY_COUNT_BOSS;
    public static final ModConfigSpec.BooleanValue NPC_AUTO_HEAL_ON_ENGAGE;
    /**
     * The backoff is bounded 1 to 3600 s with default 30 s.
     */
    public static final ModConfigSpec.IntValue NPC_ENGAGE_FAIL_BACKOFF_SECONDS;

    static {
        // Opens the first section; every push below is matched by a pop before the next section
        // opens, keeping keys from nesting by accident.
        BUILDER.push("faction");
        // define with a boolean default produces a BooleanValue, and the preceding comment()
        // attaches its text to this entry in the generated file.
        ALLOW_FACTION_CHANGE = BUILDER.comment("If true, /faction join can switch any time. If false, faction is locked once selected (admins still override).")
                .define("allowFactionChange", false);
        MAX_SAFE_SLOTS = BUILDER.comment("Maximum safe slot indices a Trainer can mark.")
                .defineInRange("maxSafeSlots", 3, 0, 6);
        BUILDER.pop();

        // The heist section, whose entries read as heist.distance, heist.cooldownSeconds and so
        // on.
        BUILDER.push("heist");
        HEIST_DISTANCE_BLOCKS = BUILDER.comment("Max distance (blocks) between rocket and trainer to start a heist.")
                .defineInRange("distance", 12, 1, 64);
        HEIST_COOLDOWN_SECONDS = BUILDER.comment("Cooldown after a heist starts (success path).")
                .defineInRange("cooldownSeconds", 300, 1, 7200);
        HEIST_FAIL_COOLDOWN_SECONDS = BUILDER.comment("Cooldown after a failed heist or escape failure.")
                .defineInRange("failCooldownSeconds", 900, 1, 14400);
        HEIST_REWARD_INFAMY = BUILDER.comment("Infamy gained on heist victory.")
                .defineInRange("rewardInfamy", 20, 0, 1000);
        HEIST_DEFEAT_TRAINER_REPUTATION = BUILDER.comment("Reputation gained by trainer on heist defeat.")
                .defineInRange("defeatTrainerReputation", 50, 0, 1000);
        HEIST_DEFEAT_INFAMY_PENALTY = BUILDER.comment("Infamy lost (positive value subtracted) on heist defeat.")
                .defineInRange("defeatInfamyPenalty", 10, 0, 1000);
        BUILDER.pop();

        // The escape section holds escape timing, broadcast tuning, anti-cheat thresholds and
        // escape rewards.
        BUILDER.push("escape");
        ESCAPE_DURATION_SECONDS = BUILDER.comment("Total escape duration in seconds.")
                .defineInRange("durationSeconds", 3600, 60, 14400);
        ESCAPE_BROADCAST_OFFSET_MIN = BUILDER.comment("Minimum random offset (blocks) added to broadcast coordinates.")
                .defineInRange("broadcastOffsetMin", 20, 0, 200);
        ESCAPE_BROADCAST_OFFSET_MAX = BUILDER.comment("Maximum random offset (blocks) added to broadcast coordinates.")
                .defineInRange("broadcastOffsetMax", 40, 1, 400);
        // No comment() precedes these four, so they appear in the file without explanatory text.
        BROADCAST_INTERVAL_ROOKIE_SECONDS = BUILDER.defineInRange("broadcastIntervalRookieSeconds", 300, 30, 7200);
        BROADCAST_INTERVAL_AGENT_SECONDS = BUILDER.defineInRange("broadcastIntervalAgentSeconds", 600, 30, 7200);
        BROADCAST_INTERVAL_ADMIN_SECONDS = BUILDER.defineInRange("broadcastIntervalAdminSeconds", 900, 30, 7200);
        BROADCAST_INTERVAL_BOSS_SECONDS = BUILDER.defineInRange("broadcastIntervalBossSeconds", 1200, 30, 7200);
        // The double literals 1.5, 0.5 and 10.0 select the double overload of defineInRange, which
        // is why this handle is a DoubleValue.
        ESCAPE_MAX_BLOCKS_PER_TICK = BUILDER.comment("Speed-cheat threshold: max blocks moved per tick before fail.")
                .defineInRange("maxBlocksPerTick", 1.5, 0.5, 10.0);
        ESCAPE_FLY_TIMEOUT_TICKS = BUILDER.comment("Sustained airborne ticks before fly-cheat triggers fail.")
                .defineInRange("flyTimeoutTicks", 200, 20, 6000);
        ESCAPE_STATIONARY_TIMEOUT_TICKS = BUILDER.comment("Stationary ticks before no-stuck exploit triggers fail (default 5 minutes = 6000 ticks).")
                .defineInRange("stationaryTimeoutTicks", 6000, 100, 72000);
        // Same leaf key as HEIST_REWARD_INFAMY, kept separate by the escape section path.
        ESCAPE_REWARD_INFAMY = BUILDER.defineInRange("rewardInfamy", 10, 0, 1000);
        ESCAPE_REWARD_DARK_COINS = BUILDER.defineInRange("rewardDarkCoins", 10, 0, 10000);
        ESCAPE_FAIL_INFAMY_PENALTY = BUILDER.defineInRange("failInfamyPenalty", 20, 0, 1000);
        BUILDER.pop();

        // A section holding a single entry, giving the key rewards.heistRewardDarkCoins.
        BUILDER.push("rewards");
        HEIST_REWARD_DARK_COINS = BUILDER.comment("Dark Coins gained on heist victory (separate from escape success bonus).")
                .defineInRange("heistRewardDarkCoins", 20, 0, 10000);
        BUILDER.pop();

        BUILDER.push("ransom");
        RANSOM_REJECT_REPUTATION = BUILDER.defineInRange("rejectReputation", 30, 0, 1000);
        RANSOM_REJECT_INFAMY = BUILDER.defineInRange("rejectInfamy", 5, 0, 1000);
        RANSOM_TTL_SECONDS = BUILDER.defineInRange("ttlSeconds", 300, 30, 3600);
        BUILDER.pop();

        // The reputation section also collects the infamy penalties and the high-rank heist bonus.
        BUILDER.push("reputation");
        REP_HEIST_DEFEND_KILL = BUILDER.comment("Reputation gained when a Trainer KOs the Rocket during a heist (direct recovery).")
                .defineInRange("heistDefendKillReputation", 80, 0, 1000);
        REP_RECOVERY_HELP = BUILDER.comment("Reputation gained when completing a public Recovery Quest.")
                .defineInRange("recoveryHelpReputation", 100, 0, 1000);
        REP_NEWBIE_HELP_BONUS = BUILDER.comment("Extra reputation when the rescued trainer is BEGINNER rank.")
                .defineInRange("recoveryNewbieBonusReputation", 30, 0, 1000);
        REP_RANSOM_PAY_PENALTY = BUILDER.comment("Reputation lost when paying ransom to a Rocket.")
                .defineInRange("ransomPayPenaltyReputation", 10, 0, 1000);
        REP_FRIENDLY_FIRE_PENALTY = BUILDER.comment("Reputation lost on attacking another Trainer in PvP.")
                .defineInRange("friendlyFirePenaltyReputation", 15, 0, 1000);
        REP_INTERFERE_PENALTY = BUILDER.comment("Reputation lost when interfering with another Trainer's heist.")
                .defineInRange("interferePenaltyReputation", 10, 0, 1000);
        REP_RETURN_MISTAKE_BONUS = BUILDER.comment("Reputation gained when voluntarily marking a stolen case as returned.")
                .defineInRange("returnMistakeBonusReputation", 10, 0, 1000);
        REP_SURRENDER_BONUS = BUILDER.comment("Reputation gained by trainer when rocket voluntarily surrenders the heist.")
                .defineInRange("surrenderBonusReputation", 20, 0, 1000);
        INFAMY_SURRENDER_PENALTY = BUILDER.comment("Infamy lost when rocket voluntarily surrenders.")
                .defineInRange("surrenderInfamyPenalty", 15, 0, 1000);
        INFAMY_CAUGHT_PENALTY = BUILDER.comment("Infamy lost when rocket is killed by a trainer during escape.")
                .defineInRange("caughtInfamyPenalty", 30, 0, 1000);
        INFAMY_HQ_RVR_PENALTY = BUILDER.comment("Infamy lost when a rocket attacks another rocket inside HQ (OUTLAW zone).")
                .defineInRange("hqRocketVsRocketInfamyPenalty", 10, 0, 1000);
        // Defined here although its field sits under the AFK header.
        HEIST_HIGH_RANK_BONUS_INFAMY = BUILDER.comment("Bonus infamy for heisting an ELITE/CHAMPION trainer.")
                .defineInRange("heistHighRankBonusInfamy", 10, 0, 1000);
        BUILDER.pop();

        BUILDER.push("recovery");
        RECOVERY_HELP_POKEDOLLARS = BUILDER.comment("Base PokeDollars to helper on recovery completion (bounty is added on top).")
                .defineInRange("recoveryHelpPokeDollars", 500, 0, 1000000);
        RECOVERY_RANGE_BLOCKS = BUILDER.comment("Max distance in blocks between helper and rocket to complete a recovery quest.")
                .defineInRange("recoveryRangeBlocks", 16, 1, 256);
        RECOVERY_FAIL_DARK_COIN_BONUS = BUILDER.comment("Dark Coins to rocket when escape succeeds despite an accepted recovery quest.")
                .defineInRange("recoveryFailDarkCoinBonus", 10, 0, 1000);
        BUILDER.pop();

        // The daily section's entries carry no comment text; the last four are the required
        // counts, each 1 to 100.
        BUILDER.push("daily");
        DAILY_TRAINER_REP_REWARD = BUILDER.defineInRange("trainerReputationReward", 50, 0, 1000);
        DAILY_TRAINER_POKEDOLLARS_REWARD = BUILDER.defineInRange("trainerPokeDollarsReward", 200, 0, 1000000);
        DAILY_ROCKET_INFAMY_REWARD = BUILDER.defineInRange("rocketInfamyReward", 50, 0, 1000);
        // Min and max are checked only against their own bounds, with defaults 5 and 20.
        DAILY_ROCKET_DARK_COIN_MIN = BUILDER.defineInRange("rocketDarkCoinMin", 5, 0, 1000);
        DAILY_ROCKET_DARK_COIN_MAX = BUILDER.defineInRange("rocketDarkCoinMax", 20, 0, 1000);
        DAILY_CATCH_REQUIRED = BUILDER.defineInRange("catchRequired", 3, 1, 100);
        DAILY_HEIST_WIN_REQUIRED = BUILDER.defineInRange("heistWinRequired", 1, 1, 100);
        DAILY_ROCKET_DEFEAT_REQUIRED = BUILDER.defineInRange("rocketDefeatRequired", 1, 1, 100);
        DAILY_RECOVERY_HELP_REQUIRED = BUILDER.defineInRange("recoveryHelpRequired", 1, 1, 100);
        BUILDER.pop();

        // The AFK section holds the threshold and the matching reputation penalty.
        BUILDER.push("afk");
        AFK_THRESHOLD_TICKS = BUILDER.comment("Ticks of no movement before a player is considered AFK during a heist (default 1200 = 60s).")
                .defineInRange("thresholdTicks", 1200, 20, 72000);
        AFK_PENALTY_REPUTATION = BUILDER.comment("Reputation lost by trainer who is AFK when their pokemon is stolen.")
                .defineInRange("penaltyReputation", 20, 0, 1000);
        BUILDER.pop();

        // The level thresholds share one section; the tier payouts live in association.
        BUILDER.push("compensationLevelThresholds");
        COMPENSATION_S_LEVEL_THRESHOLD = BUILDER.comment("Stolen pokemon level above which compensation goes to S tier.")
                .defineInRange("sTierLevel", 40, 1, 100);
        COMPENSATION_SS_LEVEL_THRESHOLD = BUILDER.comment("Stolen pokemon level above which (or if legendary) compensation is SS tier.")
                .defineInRange("ssTierLevel", 70, 1, 100);
        BUILDER.pop();

        // define with a String default produces a ConfigValue<String>; only this first entry
        // carries comment text.
        BUILDER.push("battleType");
        BATTLE_TYPE_ROOKIE = BUILDER.comment("Battle type for ROOKIE rocket heists. Values: SINGLE, DOUBLE, TRIPLE, RANDOM.")
                .define("rookie", "DOUBLE");
        BATTLE_TYPE_AGENT = BUILDER.define("agent", "RANDOM");
        BATTLE_TYPE_ADMIN = BUILDER.define("admin", "DOUBLE");
        BATTLE_TYPE_BOSS = BUILDER.define("boss", "TRIPLE");
        BUILDER.pop();

        // The autoSchedule section holds the day and hour values; the scheduler toggle sits in
        // events.
        BUILDER.push("autoSchedule");
        AUTO_FACTION_WAR_DOW = BUILDER.comment("Day of week to auto-start Faction War (1=Mon, 7=Sun). 0 = disabled.")
                .defineInRange("factionWarDayOfWeek", 7, 0, 7);
        AUTO_FACTION_WAR_HOUR_UTC = BUILDER.defineInRange("factionWarHourUtc", 18, 0, 23);
        AUTO_BANK_RAID_DOM = BUILDER.comment("Day of month to auto-start Bank Raid (1-31). 0 = disabled.")
                .defineInRange("bankRaidDayOfMonth", 1, 0, 31);
        AUTO_BANK_RAID_HOUR_UTC = BUILDER.defineInRange("bankRaidHourUtc", 18, 0, 23);
        BUILDER.pop();

        // The storage section also holds the zone point minimum and the heist auto-detect range.
        BUILDER.push("storage");
        // 0 is accepted and by the description keeps resolved logs forever; other values run up to
        // 365 days.
        STOLEN_LOG_RETENTION_DAYS = BUILDER.comment("Days to keep RESOLVED stolen logs (0 = forever). Affects RECOVERED, RANSOMED, RETURNED, ESCAPE_FAIL.")
                .defineInRange("stolenLogRetentionDays", 0, 0, 365);
        // Lower bound 3, the fewest corners that enclose an area, up to 32.
        ZONE_MIN_POINTS = BUILDER.comment("Minimum corner points required to create a polygon zone.")
                .defineInRange("zoneMinPoints", 3, 3, 32);
        // 0 is in range and by the description falls back to heist.distance, whose default is 12
        // blocks.
        HEIST_AUTO_DETECT_RANGE = BUILDER.comment("Range (blocks) ZoneThrowGate scans for nearby Trainers when Rocket throws a pokeball in PVP. Default 0 = use heist.distance.")
                .defineInRange("autoDetectRange", 0, 0, 64);
        BUILDER.pop();

        // The antiExploit section holds the two tick intervals.
        BUILDER.push("antiExploit");
        PURCHASE_LAG_COOLDOWN_TICKS = BUILDER.comment("Min ticks between Black Market purchases per player (anti lag-click).")
                .defineInRange("purchaseLagCooldownTicks", 20, 1, 1200);
        HQ_BLOCK_TRAINER_CHECK_INTERVAL_TICKS = BUILDER.comment("How often (ticks) to check whether trainers are inside Rocket HQ.")
                .defineInRange("hqBlockTrainerCheckIntervalTicks", 10, 1, 200);
        BUILDER.pop();

        // The npcNames section; each define with a String default yields a ConfigValue<String>.
        BUILDER.push("npcNames");
        BLACK_MARKET_NPC_NAME = BUILDER.comment("Display name of the Black Market merchant NPC (admin places NPC manually).")
                .define("blackMarketNpcName", "Black Market Merchant");
        ASSOCIATION_NPC_NAME = BUILDER.comment("Display name of the Trainer Association NPC.")
                .define("associationNpcName", "Trainer Association Officer");
        RANK_HALL_NPC_NAME = BUILDER.comment("Display name of the rank promotion NPC.")
                .define("rankHallNpcName", "Rocket Rank Examiner");
        BOSS_ROCKET_NPC_NAME = BUILDER.comment("Display name of the Boss Rocket NPC.")
                .define("bossRocketNpcName", "Boss Giovanni");
        RESEARCH_LAB_NPC_NAME = BUILDER.comment("Display name of the Research Lab NPC.")
                .define("researchLabNpcName", "Lab Technician");
        TRAINING_ROOM_NPC_NAME = BUILDER.comment("Display name of the Training Room NPC.")
                .define("trainingRoomNpcName", "Sparring Partner");
        BUILDER.pop();

        // Defaults rise 50, 200, 500 and 1000, each checked only against 0 to 1,000,000, so the
        // rising order comes from the defaults.
        BUILDER.push("bountyTiers");
        BOUNTY_THRESHOLD_LOW = BUILDER.comment("Infamy required to enter LOW bounty tier.")
                .defineInRange("thresholdLow", 50, 0, 1_000_000);
        BOUNTY_THRESHOLD_MEDIUM = BUILDER.defineInRange("thresholdMedium", 200, 0, 1_000_000);
        BOUNTY_THRESHOLD_HIGH = BUILDER.defineInRange("thresholdHigh", 500, 0, 1_000_000);
        BOUNTY_THRESHOLD_S_RANK = BUILDER.defineInRange("thresholdSRank", 1000, 0, 1_000_000);
        BUILDER.pop();

        // The association section collects compensation payouts, bounty rewards, bounty and boss
        // infamy, and the discount percentages.
        BUILDER.push("association");
        // Shares its default of 5000 with the A-tier entry below; the two are separate keys.
        COMPENSATION_POKEDOLLARS = BUILDER.defineInRange("compensationPokeDollars", 5000, 0, 1_000_000);
        COMPENSATION_A_POKEDOLLARS = BUILDER.comment("A-tier compensation (low-level pokemon, level <= 40 non-legendary).")
                .defineInRange("compensationATier", 5000, 0, 1_000_000);
        COMPENSATION_S_POKEDOLLARS = BUILDER.comment("S-tier compensation (mid level pokemon, level 41-70 non-legendary).")
                .defineInRange("compensationSTier", 10000, 0, 1_000_000);
        COMPENSATION_SS_POKEDOLLARS = BUILDER.comment("SS-tier compensation (high level >70 OR legendary/mythical).")
                .defineInRange("compensationSSTier", 15000, 0, 1_000_000);
        BOUNTY_REWARD_LOW = BUILDER.defineInRange("bountyRewardLow", 500, 0, 1_000_000);
        BOUNTY_REWARD_MEDIUM = BUILDER.defineInRange("bountyRewardMedium", 2000, 0, 1_000_000);
        BOUNTY_REWARD_HIGH = BUILDER.defineInRange("bountyRewardHigh", 5000, 0, 1_000_000);
        BOUNTY_REWARD_S_RANK = BUILDER.defineInRange("bountyRewardSRank", 15000, 0, 1_000_000);
        // Default 5, bounded 0 to 1000, per the description granted on crossing into a higher
        // tier.
        BOUNTY_PLACED_INFAMY = BUILDER.comment("Infamy gained when crossing into a higher bounty tier (LOW+).")
                .defineInRange("bountyPlacedInfamy", 5, 0, 1000);
        BOSS_PUNISH_INFAMY = BUILDER.comment("Infamy deducted by /faction bosspunish (BOSS Rocket only).")
                .defineInRange("bossPunishInfamy", 50, 0, 1000);
        // Only this first percentage carries comment text; the elite and champion entries follow
        // without it.
        REP_DISCOUNT_RANGER_PERCENT = BUILDER.comment("Black Market & Compensation discount/bonus % at RANGER/AGENT rank.")
                .defineInRange("repDiscountRangerPercent", 5, 0, 50);
        REP_DISCOUNT_ELITE_PERCENT = BUILDER.defineInRange("repDiscountElitePercent", 10, 0, 50);
        REP_DISCOUNT_CHAMPION_PERCENT = BUILDER.defineInRange("repDiscountChampionPercent", 15, 0, 50);
        BUILDER.pop();

        // The progression section uses a floor of 1 for every threshold.
        BUILDER.push("progression");
        TRAINER_EXP_RANGER = BUILDER.defineInRange("trainerExpRanger", 500, 1, 1_000_000);
        TRAINER_EXP_ELITE = BUILDER.defineInRange("trainerExpElite", 2000, 1, 1_000_000);
        TRAINER_EXP_CHAMPION = BUILDER.defineInRange("trainerExpChampion", 5000, 1, 1_000_000);
        ROCKET_EXP_AGENT = BUILDER.defineInRange("rocketExpAgent", 500, 1, 1_000_000);
        ROCKET_EXP_ADMIN = BUILDER.defineInRange("rocketExpAdmin", 2000, 1, 1_000_000);
        ROCKET_EXP_BOSS = BUILDER.defineInRange("rocketExpBoss", 5000, 1, 1_000_000);
        BUILDER.pop();

        // The events section mixes durations, rewards and the auto-scheduler toggle.
        BUILDER.push("events");
        FACTION_WAR_DURATION_SECONDS = BUILDER.defineInRange("factionWarDurationSeconds", 1800, 60, 14400);
        BANK_RAID_DURATION_SECONDS = BUILDER.defineInRange("bankRaidDurationSeconds", 300, 60, 7200);
        // Default 2 coins per interval, bounded 0 to 100.
        BANK_RAID_DARK_COINS_PER_INTERVAL = BUILDER.defineInRange("bankRaidDarkCoinsPerInterval", 2, 0, 100);
        RAID_BOSS_REWARD_POKEDOLLARS = BUILDER.comment("PokeDollars given to top damager when a raid boss falls.")
                .defineInRange("raidBossRewardPokeDollars", 10000, 0, 1_000_000);
        RAID_BOSS_REWARD_REPUTATION = BUILDER.comment("Reputation given to top damager when a raid boss falls.")
                .defineInRange("raidBossRewardReputation", 50, 0, 1000);
        LEGENDARY_CONTEST_DURATION_SECONDS = BUILDER.defineInRange("legendaryContestDurationSeconds", 600, 60, 7200);
        LEGENDARY_CONTEST_REWARD_POKEDOLLARS = BUILDER.defineInRange("legendaryContestRewardPokeDollars", 25000, 0, 1_000_000);
        // Boolean toggle defined last in events, giving the key events.autoScheduler.
        AUTO_EVENT_SCHEDULER = BUILDER.comment("Enable automatic event schedule based on weekday and hour (UTC).")
                .define("autoScheduler", true);
        BUILDER.pop();

        // The database section holds the mirror switch and connection settings, with mirroring off
        // by default.
        BUILDER.push("database");
        MYSQL_ENABLED = BUILDER.comment("If true, mirror StolenLog records to a MySQL/MariaDB database. Requires JDBC driver on classpath; falls back to NBT file if unavailable.")
                .define("mysqlEnabled", false);
        MYSQL_URL = BUILDER.comment("JDBC URL, e.g. jdbc:mariadb://localhost:3306/faction_heist")
                .define("mysqlUrl", "jdbc:mariadb://localhost:3306/faction_heist");
        MYSQL_USER = BUILDER.define("mysqlUser", "root");
        MYSQL_PASSWORD = BUILDER.define("mysqlPassword", "");
        BUILDER.pop();

        // The blackMarket section holds stock size and rotation period.
        BUILDER.push("blackMarket");
        BLACK_MARKET_STOCK_PER_TIER = BUILDER.comment("Number of items shown from each available tier per refresh.")
                .defineInRange("stockPerTier", 3, 1, 20);
        BLACK_MARKET_ROTATION_DAYS = BUILDER.comment("Days between stock rotations.")
                .defineInRange("rotationDays", 1, 1, 30);
        BUILDER.pop();

        BUILDER.push("features");
        // This comment() call is followed by no value of its own, so the builder keeps the text
        // and attaches it to the next define, safeSlotEnabled.
        BUILDER.comment("Master enable/disable toggles. Disabling a feature hides its commands and skips its event hooks.");
        FEATURE_SAFE_SLOT_ENABLED = BUILDER.define("safeSlotEnabled", true);
        FEATURE_PROTECTION_ITEM_ENABLED = BUILDER.define("protectionItemEnabled", true);
        // Off by default, unlike most toggles in this section, which default to true.
        FEATURE_HEIST_AURA_ENABLED = BUILDER.comment("If true, a Rocket lingering within heist range of a Trainer in PVP for heistAuraDwellSeconds auto-starts the heist (no pokeball throw needed).")
                .define("heistAuraEnabled", false);
        // Defined between two toggles but still in the features section, giving
        // features.heistAuraDwellSeconds.
        HEIST_AURA_DWELL_SECONDS = BUILDER.defineInRange("heistAuraDwellSeconds", 3, 1, 60);
        FEATURE_RANSOM_ENABLED = BUILDER.define("ransomEnabled", true);
        FEATURE_RECOVERY_QUEST_ENABLED = BUILDER.define("recoveryQuestEnabled", true);
        FEATURE_BLACK_MARKET_ENABLED = BUILDER.define("blackMarketEnabled", true);
        FEATURE_DAILY_QUESTS_ENABLED = BUILDER.define("dailyQuestsEnabled", true);
        FEATURE_BOUNTY_ENABLED = BUILDER.define("bountyEnabled", true);
        FEATURE_EVENTS_ENABLED = BUILDER.define("eventsEnabled", true);
        FEATURE_HQ_ROOMS_ENABLED = BUILDER.define("hqRoomsEnabled", true);
        FEATURE_PROMOTION_QUESTS_ENABLED = BUILDER.define("promotionQuestsEnabled", true);
        // Last toggle in the section; the pop below closes features.
        FEATURE_ANTICHEAT_ENABLED = BUILDER.define("escapeAntiCheatEnabled", true);
        BUILDER.pop();

        BUILDER.push("displayNames");
        // As in the features section, this standalone comment attaches to the next define,
        // factionTrainer.
        BUILDER.comment("User-facing display names for the two factions and their rank ladder. The internal id is unchanged so save data stays compatible.");
        FACTION_DISPLAY_TRAINER = BUILDER.define("factionTrainer", "Trainer");
        FACTION_DISPLAY_ROCKET = BUILDER.define("factionRocket", "Rocket");
        FACTION_DISPLAY_NONE = BUILDER.define("factionNone", "None");
        RANK_DISPLAY_TRAINER_BEGINNER = BUILDER.define("trainerRankBeginner", "Beginner");
        RANK_DISPLAY_TRAINER_RANGER = BUILDER.define("trainerRankRanger", "Ranger");
        RANK_DISPLAY_TRAINER_ELITE = BUILDER.define("trainerRankElite", "Elite");
        RANK_DISPLAY_TRAINER_CHAMPION = BUILDER.define("trainerRankChampion", "Champion");
        RANK_DISPLAY_ROCKET_ROOKIE = BUILDER.define("rocketRankRookie", "Rookie");
        RANK_DISPLAY_ROCKET_AGENT = BUILDER.define("rocketRankAgent", "Agent");
        RANK_DISPLAY_ROCKET_ADMIN = BUILDER.define("rocketRankAdmin", "Admin");
        RANK_DISPLAY_ROCKET_BOSS = BUILDER.define("rocketRankBoss", "Boss");
        BUILDER.pop();

        BUILDER.push("npcGrunt");
        // The varargs comment() takes three strings and writes them as three comment lines above
        // npcGrunt.enabled.
        FEATURE_NPC_GRUNT_ENABLED = BUILDER.comment("Master toggle for Rocket NPC grunt villains (Pokemon-game-style trainer-on-sight challenges).",
                "When ON, NPCs tagged via /factionheist npc tag-rocket will auto-engage nearby Trainers,",
                "steal a Pokemon on win, and become reclaim targets via re-battle.")
                .define("enabled", true);
        NPC_SIGHT_RANGE_ROOKIE = BUILDER.comment("Sight range (blocks) for Rookie-rank grunts.")
                .defineInRange("sightRangeRookie", 3, 1, 32);
        NPC_SIGHT_RANGE_AGENT = BUILDER.defineInRange("sightRangeAgent", 5, 1, 32);
        NPC_SIGHT_RANGE_ADMIN = BUILDER.defineInRange("sightRangeAdmin", 6, 1, 32);
        NPC_SIGHT_RANGE_BOSS = BUILDER.defineInRange("sightRangeBoss", 7, 1, 32);
        NPC_SIGHT_REQUIRE_LOS = BUILDER.comment("If true, grunts only engage when there is a clear line of sight (no blocks between).")
                .define("requireLineOfSight", true);
        NPC_SIGHT_REQUIRE_FACING = BUILDER.comment("If true, grunts only engage players within their facing cone.")
                .define("requireFacing", true);
        // Default 0.5 is the cosine of 60 degrees, so a player must stand within 60 degrees of the
        // view direction, a 120-degree cone. A threshold of 0.0 widens this to 90 degrees either
        // side.
        NPC_FACING_DOT_THRESHOLD = BUILDER.comment("Facing-cone tightness: dot(viewVec, toPlayer) must exceed this. 1.0=dead ahead, 0.0=90°, -1=behind.")
                .defineInRange("facingDotThreshold", 0.5, -1.0, 1.0);
        // At 20 ticks per second the default 40 ticks is two seconds and the 200-tick ceiling is
        // ten seconds.
        NPC_ENGAGE_DELAY_TICKS = BUILDER.comment("Ticks between '!' detection and actual battle start (lets the player react/run). 20 ticks = 1s.")
                .defineInRange("engageDelayTicks", 40, 0, 200);
        // The flee default of 600 s is ten minutes; the defeated cooldown below defaults to 3600
        // s, one hour, with a ceiling of 86400 s, one day.
        NPC_FLEE_DURATION_SECONDS = BUILDER.comment("After a grunt steals a Pokemon, it ignores other Trainers for this long (gives victim a chance to give chase).")
                .defineInRange("fleeDurationSeconds", 600, 30, 7200);
        NPC_DEFEATED_COOLDOWN_SECONDS = BUILDER.comment("After a player beats a grunt, the same grunt won't re-engage that player for this long.")
                .defineInRange("defeatedCooldownSeconds", 3600, 60, 86400);
        // Off by default, so by the description grunts engage outside PVP zones unless this is
        // turned on.
        NPC_REQUIRE_PVP_ZONE = BUILDER.comment("If true, grunts only engage players inside PVP zones (mirrors player-vs-player heist rules).")
                .define("requirePvpZone", false);
        NPC_AUTO_HEAL_ON_ENGAGE = BUILDER.comment("If true, fainted Pokemon in a grunt's party are healed back to full before the next engage.")
                .define("autoHealOnEngage", true);
        NPC_ENGAGE_FAIL_BACKOFF_SECONDS = BUILDER.comment("After an engage attempt fails (no party, Pixelmon error, etc.), wait this long before retrying.")
                .defineInRange("engageFailBackoffSeconds", 30, 1, 3600);
        // A push while npcGrunt is still open nests this section, giving keys such as
        // npcGrunt.autoParty.levelRookie.
        BUILDER.push("autoParty");
        NPC_PARTY_LEVEL_ROOKIE = BUILDER.comment("Auto-populated party level for Rookie grunts (used when tagging an NPC with no party).")
                .defineInRange("levelRookie", 15, 1, 100);
        NPC_PARTY_LEVEL_AGENT = BUILDER.defineInRange("levelAgent", 30, 1, 100);
        NPC_PARTY_LEVEL_ADMIN = BUILDER.defineInRange("levelAdmin", 45, 1, 100);
        NPC_PARTY_LEVEL_BOSS = BUILDER.defineInRange("levelBoss", 60, 1, 100);
        // Party sizes run 1 to 6 with defaults 2, 3, 4 and 5 from Rookie to Boss.
        NPC_PARTY_COUNT_ROOKIE = BUILDER.comment("Auto-populated party size for Rookie grunts (1-6).")
                .defineInRange("countRookie", 2, 1, 6);
        NPC_PARTY_COUNT_AGENT = BUILDER.defineInRange("countAgent", 3, 1, 6);
        NPC_PARTY_COUNT_ADMIN = BUILDER.defineInRange("countAdmin", 4, 1, 6);
        NPC_PARTY_COUNT_BOSS = BUILDER.defineInRange("countBoss", 5, 1, 6);
        // The first pop closes autoParty and the second closes npcGrunt, leaving the section stack
        // empty before build.
        BUILDER.pop();
        BUILDER.pop();
        // build() turns everything defined above into the spec, so it comes last. Java lets a
        // static initializer assign a blank static final by its simple name even before its
        // declaration, which is why SPEC can be set here.
        SPEC = BUILDER.build();
    }

    /**
     * Package-private handle to the finished spec, assigned once in the static block.
     */
    static final ModConfigSpec SPEC;

    /**
     * Receives ModConfigEvent and so its loading and reloading subtypes. The body is empty, so
     * nothing is cached here, and readers get current values through the handles' get().
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {}
}

/*
 * Groups two separate four-step rank enums, one for each non-empty faction. Each works like
 * EnumFaction: a fixed name is set in its constructor, and displayName looks up a per-rank config
 * entry. If that lookup throws, displayName returns the fixed name.
 */
package th.co.torbenix.mcmod.faction_heist.util;

import th.co.torbenix.mcmod.faction_heist.Config;

public class EnumRank {
    public enum TrainerRank {
        BEGINNER("Beginner"),
        RANGER("Ranger"),
        ELITE("Elite"),
        CHAMPION("Champion");

        private final String name;

        TrainerRank(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The switch expression has no default, so adding a constant without its own config case
         * fails to compile.
         */
        public String displayName() {
            try {
                return switch (this) {
                    case BEGINNER -> Config.RANK_DISPLAY_TRAINER_BEGINNER.get();
                    case RANGER -> Config.RANK_DISPLAY_TRAINER_RANGER.get();
                    case ELITE -> Config.RANK_DISPLAY_TRAINER_ELITE.get();
                    case CHAMPION -> Config.RANK_DISPLAY_TRAINER_CHAMPION.get();
                };
            } catch (Exception e) {
                // Catches every exception type, so a failed config read never reaches the caller
                // and the fixed name is shown instead.
                return name;
            }
        }
    }

    public enum RocketRank {
        ROOKIE("Rookie"),
        AGENT("Agent"),
        ADMIN("Admin"),
        BOSS("Boss");

        private final String name;

        RocketRank(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Same mapping as TrainerRank, with one config entry per rocket rank and the fixed name as
         * fallback.
         */
        public String displayName() {
            try {
                return switch (this) {
                    case ROOKIE -> Config.RANK_DISPLAY_ROCKET_ROOKIE.get();
                    case AGENT -> Config.RANK_DISPLAY_ROCKET_AGENT.get();
                    case ADMIN -> Config.RANK_DISPLAY_ROCKET_ADMIN.get();
                    case BOSS -> Config.RANK_DISPLAY_ROCKET_BOSS.get();
                };
            } catch (Exception e) {
                return name;
            }
        }
    }
}

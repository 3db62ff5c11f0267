/*
 * Defines three factions, each with a fixed name and a display name read from config; displayName
 * returns the fixed name instead if reading the config throws.
 */
package th.co.torbenix.mcmod.faction_heist.util;

import th.co.torbenix.mcmod.faction_heist.Config;

public enum EnumFaction {
    NONE("None"),
    TRAINER("Trainer"),
    ROCKET("Rocket");

    private final String name;

    EnumFaction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String displayName() {
        try {
            return switch (this) {
                case NONE -> Config.FACTION_DISPLAY_NONE.get();
                case TRAINER -> Config.FACTION_DISPLAY_TRAINER.get();
                case ROCKET -> Config.FACTION_DISPLAY_ROCKET.get();
            };
        } catch (Exception e) {
            return name;
        }
    }
}

// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.pokemon.species.Species: a small species table with rarity flags.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class Species {
    /**
     * Only these fourteen species exist in this stub, so any other name gives null from byName;
     * Pixelmon registers its full species list.
     */
    private static final List<Species> ALL = List.of(
            new Species("Bulbasaur", false, false, false), new Species("Charmander", false, false, false),
            new Species("Squirtle", false, false, false), new Species("Pidgey", false, false, false),
            new Species("Rattata", false, false, false), new Species("Pikachu", false, false, false),
            new Species("Zubat", false, false, false), new Species("Growlithe", false, false, false),
            new Species("Magikarp", false, false, false), new Species("Eevee", false, false, false),
            new Species("Articuno", true, false, false), new Species("Mewtwo", true, false, false),
            new Species("Mew", false, true, false), new Species("Nihilego", false, false, true));

    private final String name;
    private final boolean legendary, mythical, ultraBeast;

    private Species(String name, boolean legendary, boolean mythical, boolean ultraBeast) {
        this.name = name;
        this.legendary = legendary;
        this.mythical = mythical;
        this.ultraBeast = ultraBeast;
    }

    public String getName() { return name; }
    public boolean isLegendary() { return legendary; }
    public boolean isMythical() { return mythical; }
    public boolean isUltraBeast() { return ultraBeast; }

    /** The species with this name (case-insensitive), or null if the table has none. */
    public static Species byName(String name) {
        for (Species s : ALL) if (s.name.equalsIgnoreCase(name)) return s;
        return null;
    }

    public static Species random() { return ALL.get(ThreadLocalRandom.current().nextInt(ALL.size())); }

    @Override public String toString() { return name; }
}

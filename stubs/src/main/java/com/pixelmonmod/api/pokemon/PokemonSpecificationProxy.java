// Stand-in for Pixelmon's com.pixelmonmod.api.pokemon.PokemonSpecificationProxy: parses spec tokens
// (a species name, lvl:N, sh, boss).
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public class PokemonSpecificationProxy {
    public static ParseAttempt<PokemonSpecification> create(String... tokens) {
        String species = null;
        Integer level = null;
        boolean shiny = false, boss = false;
        for (String token : tokens) {
            String t = token.trim().toLowerCase();
            if (t.isEmpty()) continue;
            if (t.equals("sh") || t.equals("shiny")) shiny = true;
            else if (t.equals("boss")) boss = true;
            else if (t.startsWith("lvl:") || t.startsWith("level:")) {
                try {
                    level = Integer.parseInt(t.substring(t.indexOf(':') + 1));
                } catch (NumberFormatException e) {
                    return ParseAttempt.error("Invalid level in '" + token + "'");
                }
                if (level < 1 || level > 100) return ParseAttempt.error("Level out of range: " + level);
            } else if (t.contains(":")) {
                return ParseAttempt.error("Unknown requirement '" + token + "'");
            } else {
                Species s = Species.byName(t);
                if (s == null) return ParseAttempt.error("Unknown species '" + token + "'");
                species = s.getName();
            }
        }
        if (species == null) return ParseAttempt.error("No species given");
        return ParseAttempt.success(new PokemonSpecification(species, level, shiny, boss));
    }
}

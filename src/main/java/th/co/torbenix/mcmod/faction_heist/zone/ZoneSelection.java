/*
 * Keeps each player's zone outline under construction, keyed by the player object, until it is
 * removed or ZoneManager clears all entries on overworld unload.
 */
package th.co.torbenix.mcmod.faction_heist.zone;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class ZoneSelection {
    public static HashMap<Player, ZonePoints> ZONE_POINTS = new HashMap<>();

    public static List<BlockPos> getPoints(Player player) {
        return ZONE_POINTS.getOrDefault(player, new ZonePoints()).getPoints();
    }

    public static ZonePoints get(Player player) {
        // A player without an entry gets a fresh ZonePoints that is not stored, so points added to
        // it are lost; only put stores the entry.
        return ZONE_POINTS.getOrDefault(player, new ZonePoints());
    }

    public static void put(Player player, BlockPos point) {
        ZonePoints points = ZONE_POINTS.getOrDefault(player, new ZonePoints());
        points.add(point);
        ZONE_POINTS.put(player, points);
    }

    public static void remove(Player player) {
        ZONE_POINTS.remove(player);
    }

    public static void clear() {
        ZONE_POINTS.clear();
    }
}

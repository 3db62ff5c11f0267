/*
 * Stores the ordered outline points of a zone. The LinkedHashSet drops duplicate positions and
 * keeps insertion order. Zone joins the polygon's vertices in that order, and saveNBT writes them
 * in it too. Indexes on save and load follow the same order.
 */
package th.co.torbenix.mcmod.faction_heist.zone;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class ZonePoints {
    private final Set<BlockPos> POINTS = new LinkedHashSet<>();

    public boolean add(BlockPos pos) {
        return POINTS.add(pos);
    }

    public BlockPos get(int idx) {
        if (idx < 0 || idx >= POINTS.size()) return null;
        // Copies the set into a list on each call to reach the index, so each lookup costs time
        // linear in the point count.
        return POINTS.stream().toList().get(idx);
    }

    public boolean remove(BlockPos pos) {
        return POINTS.remove(pos);
    }

    public List<BlockPos> getPoints() {
        // Stream.toList returns a new unmodifiable list, so callers cannot change the points
        // through it.
        return POINTS.stream().toList();
    }

    public int getPointCount() {
        return POINTS.size();
    }

    public void clear() {
        POINTS.clear();
    }

    public void copy(ZonePoints other) {
        // Appends the other set's points and keeps existing ones; positions already present are
        // skipped.
        POINTS.addAll(other.POINTS);
    }

    public void saveNBT(CompoundTag nbt) {
        CompoundTag nbtPoints = new CompoundTag();
        int i = 0;
        for (BlockPos pos : POINTS) {
            CompoundTag nbtPoint = new CompoundTag();
            nbtPoint.putInt("x", pos.getX());
            nbtPoint.putInt("y", pos.getY());
            nbtPoint.putInt("z", pos.getZ());
            nbtPoints.put(String.valueOf(i), nbtPoint);
            ++i;
        }
        nbt.put("points", nbtPoints);
    }

    public void loadNBT(CompoundTag nbt) {
        CompoundTag nbtPoints = nbt.getCompound("points");
        for (int i = 0; i < nbtPoints.size(); i++) {
            CompoundTag nbtPoint = nbtPoints.getCompound(String.valueOf(i));
            BlockPos pos = new BlockPos(nbtPoint.getInt("x"), nbtPoint.getInt("y"), nbtPoint.getInt("z"));
            // Adds to whatever points are already held without clearing, following the saved "0",
            // "1", ... order.
            POINTS.add(pos);
        }
    }
}

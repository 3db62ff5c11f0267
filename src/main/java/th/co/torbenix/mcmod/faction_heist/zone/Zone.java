/*
 * Represents a named area in one dimension, outlined by block positions projected onto the X/Z
 * plane. The points live in a ZonePoints set. The constructor, setPoints and loadNBT each rebuild
 * a java.awt.Polygon from them, and that polygon answers containment checks. The center is the
 * middle of the polygon's bounding box, raised to the surface height of the matching loaded level.
 * ZoneManager writes zones to NBT and reads them back through saveNBT and loadNBT.
 */
package th.co.torbenix.mcmod.faction_heist.zone;

import java.awt.Polygon;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Zone {
    private final Polygon POLYGON = new Polygon();
    @Getter
    private String name;
    @Getter @Setter
    private ZoneType type;
    @Getter @Setter
    private String levelName;
    @Getter
    private ZonePoints points = new ZonePoints();
    @Getter
    private BlockPos center;

    public Zone() {

    }

    public Zone(String name) {
        this(name, ZoneType.NONE, "minecraft:overworld", null);
    }

    public Zone(String name, ZoneType type, String levelName) {
        this(name, type, levelName, null);
    }

    public Zone(String name, ZoneType type, String levelName, ZonePoints points) {
        this.name = name;
        this.type = type;
        this.levelName = levelName;
        // Copies the positions into this zone's own set, so later edits to the argument do not
        // change the zone.
        if (points != null) this.points.copy(points);
        calculateCenter();
    }

    public boolean setPoints(ZonePoints points) {
        // Fewer than three points cannot enclose an area, so the zone stays unchanged and false is
        // returned. Unlike the constructor, this keeps the given object itself.
        if (points.getPointCount() < 3) return false;
        this.points = points;
        calculateCenter();
        return true;
    }

    private void rebuildPolygon() {
        POLYGON.reset();
        for (BlockPos pos : points.getPoints()) {
            POLYGON.addPoint(pos.getX(), pos.getZ());
        }
    }

    private void calculateCenter() {
        rebuildPolygon();
        assert ServerLifecycleHooks.getCurrentServer() != null;
        ServerLifecycleHooks.getCurrentServer().getAllLevels().forEach(level -> {
            if (!level.dimension().location().toString().equals(levelName)) return;
            // Takes the floor of the bounding-box middle, e.g. X from 0 to 5 gives 2.5, which
            // becomes 2. If no loaded level matches levelName, center keeps its previous value.
            int x = (int) Math.floor(POLYGON.getBounds2D().getCenterX());
            int z = (int) Math.floor(POLYGON.getBounds2D().getCenterY());
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            center = new BlockPos(x, y, z);
        });
    }

    public boolean isInZone(Player player) {
        // Tests only the player's exact X and Z, so height is ignored and the zone covers its
        // whole column in that dimension.
        return levelName.equals(player.level().dimension().location().toString()) && POLYGON.contains(player.getX(), player.getZ());
    }

    public void saveNBT(CompoundTag nbt) {
        nbt.putString("name", name);
        nbt.putInt("type", type.ordinal());
        nbt.putString("level", levelName);
        // Center is left out if it was never set, for instance when the named level was not loaded
        // at creation.
        if (center != null) {
            CompoundTag nbtCenter = new CompoundTag();
            nbtCenter.putInt("x", center.getX());
            nbtCenter.putInt("y", center.getY());
            nbtCenter.putInt("z", center.getZ());
            nbt.put("center", nbtCenter);
        }
        points.saveNBT(nbt);
    }

    public void loadNBT(CompoundTag nbt) {
        name = nbt.getString("name");
        // Type is stored by ordinal, so reordering or inserting ZoneType constants changes what
        // saved zones load as.
        type = ZoneType.values()[nbt.getInt("type")];
        levelName = nbt.getString("level");
        CompoundTag nbtCenter = nbt.getCompound("center");
        // getCompound gives an empty tag for a missing key, so the contains check decides whether
        // center is restored or left null.
        center = nbt.contains("center") ? new BlockPos(nbtCenter.getInt("x"), nbtCenter.getInt("y"), nbtCenter.getInt("z")) : null;
        points.loadNBT(nbt);
        // Only the polygon is rebuilt here; the center comes from the saved data, not from
        // calculateCenter. points.loadNBT adds to the current set, and ZoneManager calls this on a
        // new, empty Zone.
        rebuildPolygon();
    }
}

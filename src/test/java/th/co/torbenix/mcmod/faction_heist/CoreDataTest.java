/*
 * Checks four data layers after one shared boot: TOML config values, player data sent through real
 * NBT bytes, a zone's containment test and centre, and the JSON loaders' create, read and reject
 * cycle. The boot sets maxSafeSlots to 5 and gives heist distance a value it cannot accept.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.co.torbenix.mcmod.faction_heist.data.DailyQuestConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.EventConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.NpcConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.PromotionConfigLoader;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataImpl;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J2, J3, J29, J12: the common config file, the JSON loaders, player data NBT and zone geometry. */
class CoreDataTest {
    @BeforeAll
    static void boot() {
        TestHost.boot("[faction]", "maxSafeSlots = 5", "[heist]", "distance = 999");
    }

    @Test
    void configFileValuesAreReadAndOutOfRangeFallsBackToDefault() throws Exception {
        assertEquals(5, Config.MAX_SAFE_SLOTS.get());
        // 999 is outside the allowed range, so the default of 12 is read in its place.
        assertEquals(12, Config.HEIST_DISTANCE_BLOCKS.get());
        // The boot never writes thresholdSRank, so finding it shows that missing keys are filled
        // with defaults.
        assertTrue(Files.readString(TestHost.runDir.resolve("config/faction_heist-common.toml")).contains("thresholdSRank"));
    }

    @Test
    void playerDataSurvivesNbtFileFormatAndSafeSlotsStayPacked() throws Exception {
        // Each of these fields gets a non-default value so the round trip covers them all;
        // 5,000,000,000 Dark Coins is beyond int range, so it only survives if it is kept as a
        // long.
        PlayerDataImpl d = new PlayerDataImpl();
        d.setFaction(EnumFaction.ROCKET);
        d.setStarterPicked(EnumFaction.ROCKET, true);
        d.setTrainerRank(EnumRank.TrainerRank.ELITE);
        d.setRocketRank(EnumRank.RocketRank.ADMIN);
        d.setReputation(120);
        d.setInfamy(340);
        d.setDarkCoins(5_000_000_000L);
        d.setCounter("daily_catch", 3);
        d.incrementCounter("heist_win", 2);
        d.setDailyResetEpochDay(20_000L);
        // Indices 0 to 5 are all accepted and 6 is refused. Removing 2 frees it, and adding 1
        // again is refused because it is already safe.
        for (int s = 0; s < 6; s++) assertTrue(d.addSafeSlot(s));
        assertFalse(d.addSafeSlot(6));
        assertTrue(d.removeSafeSlot(2));
        assertFalse(d.addSafeSlot(1));

        CompoundTag tag = new CompoundTag();
        d.saveNBT(tag);
        // Writing with NbtIo to a byte stream and reading it back covers the stored format, not
        // just the in-memory tag.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(tag, new DataOutputStream(bytes));
        PlayerDataImpl r = new PlayerDataImpl();
        r.loadNBT(NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

        assertEquals(EnumFaction.ROCKET, r.getFaction());
        assertTrue(r.getStarterPicked(EnumFaction.ROCKET));
        assertFalse(r.getStarterPicked(EnumFaction.TRAINER));
        assertEquals(EnumRank.TrainerRank.ELITE, r.getTrainerRank());
        assertEquals(EnumRank.RocketRank.ADMIN, r.getRocketRank());
        assertEquals(120, r.getReputation());
        assertEquals(340, r.getInfamy());
        assertEquals(5_000_000_000L, r.getDarkCoins());
        assertEquals(Map.of("daily_catch", 3, "heist_win", 2), r.getAllCounters());
        assertEquals(20_000L, r.getDailyResetEpochDay());
        // Packed means the removed slot leaves no gap in the array. Slot 2 can be added again,
        // while 6 is still refused.
        assertArrayEquals(new int[] {0, 1, 3, 4, 5}, r.getSafeSlots());
        assertFalse(r.isSlotSafe(2));
        assertTrue(r.addSafeSlot(2));
        assertFalse(r.addSafeSlot(6));
    }

    @Test
    void zoneContainsOnlyPlayersInsideItsDimensionAndCentersOnItsBoundingBox() {
        // With the surface set to 70 and the points at 64, getCenter must take its Y from the
        // surface.
        TestHost.server.overworld().surfaceY = 70;
        ZonePoints pts = new ZonePoints();
        // A 10 by 4 rectangle, so the bounding-box centre is X 5, Z 2.
        for (int[] c : new int[][] {{0, 0}, {10, 0}, {10, 4}, {0, 4}}) pts.add(new BlockPos(c[0], 64, c[1]));
        Zone zone = new Zone("yard", ZoneType.PVP, "minecraft:overworld", pts);
        assertEquals(new BlockPos(5, 70, 2), zone.getCenter());

        ServerPlayer in = TestHost.join("Inside", 0);
        // (9.5, 3.5) is inside. X 11 is just past the edge at 10. The third player stands at the
        // inside coordinates but in the Nether, so only the dimension differs.
        in.setPos(9.5, 64, 3.5);
        ServerPlayer out = TestHost.join("Outside", 0);
        out.setPos(11, 64, 2);
        ServerPlayer nether = TestHost.join("Nether", 0);
        nether.teleportTo(TestHost.server.getLevel(Level.NETHER), 9.5, 64, 3.5, 0, 0);
        assertTrue(zone.isInZone(in));
        assertFalse(zone.isInZone(out));
        assertFalse(zone.isInZone(nether));
    }

    @Test
    void jsonLoadersWriteDefaultsReadEditsAndRefuseMalformedFiles(@TempDir Path dir) throws Exception {
        // Each loader gets a check on its default content, one edited file, and a condition
        // showing that the edit replaced the defaults.
        loader(dir, DailyQuestConfigLoader.FILE_NAME, DailyQuestConfigLoader::loadOrCreate, DailyQuestConfigLoader::isLoaded,
                () -> DailyQuestConfigLoader.all().size() == 4,
                "[{\"counter\":\"daily_fish\",\"required\":7}]",
                () -> DailyQuestConfigLoader.all().size() == 1 && DailyQuestConfigLoader.all().get(0).required == 7);
        loader(dir, EventConfigLoader.FILE_NAME, EventConfigLoader::loadOrCreate, EventConfigLoader::isLoaded,
                () -> EventConfigLoader.all().size() == 4,
                "[{\"name\":\"Boss\",\"species\":\"Mewtwo\",\"hourUtc\":3}]",
                () -> EventConfigLoader.all().size() == 1 && EventConfigLoader.all().get(0).hourUtc == 3
                        && "Mewtwo".equals(EventConfigLoader.all().get(0).species));
        loader(dir, NpcConfigLoader.FILE_NAME, NpcConfigLoader::loadOrCreate, NpcConfigLoader::isLoaded,
                () -> List.of("blackmarket open").equals(NpcConfigLoader.get("black_market_merchant").interactCommands),
                "[{\"id\":\"guard\",\"interactCommands\":[\"daily\"]}]",
                () -> NpcConfigLoader.all().size() == 1 && List.of("daily").equals(NpcConfigLoader.get("guard").interactCommands));
        // The edit's lower-case faction and rank are found under upper-case keys, and the default
        // ROCKET ADMIN entry is gone once the edit is read.
        loader(dir, PromotionConfigLoader.FILE_NAME, PromotionConfigLoader::loadOrCreate, PromotionConfigLoader::isLoaded,
                () -> PromotionConfigLoader.get("ROCKET", "ADMIN").objectives.size() == 2,
                "[{\"faction\":\"trainer\",\"targetRank\":\"ranger\",\"objectives\":[{\"counter\":\"x\",\"required\":9}]}]",
                () -> PromotionConfigLoader.get("ROCKET", "ADMIN") == null
                        && PromotionConfigLoader.get("TRAINER", "RANGER").objectives.get(0).required == 9);
    }

    /**
     * Runs one loader three times: from nothing, which must create the file in a faction_heist
     * subfolder; from an edited file; and from a truncated file.
     */
    private static void loader(Path dir, String name, Consumer<Path> load, BooleanSupplier loaded,
                               BooleanSupplier defaults, String edited, BooleanSupplier editedRead) throws Exception {
        Path file = dir.resolve("faction_heist").resolve(name);
        load.accept(dir);
        assertTrue(Files.exists(file) && loaded.getAsBoolean() && defaults.getAsBoolean(), name + " defaults");
        Files.writeString(file, edited);
        load.accept(dir);
        assertTrue(loaded.getAsBoolean() && editedRead.getAsBoolean(), name + " edited");
        // A cut-off array is malformed JSON, and after it isLoaded must read false.
        Files.writeString(file, "[{\"id\": ");
        load.accept(dir);
        assertFalse(loaded.getAsBoolean(), name + " malformed");
    }
}

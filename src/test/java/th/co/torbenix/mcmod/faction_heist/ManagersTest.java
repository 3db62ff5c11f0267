/*
 * Checks several managers under one boot that sets repDiscountRangerPercent to 50. It covers the
 * faction PC and party file round trip, the pending-return queue across a restart, the ordered
 * heist pre-check, market rotation and rank pricing, bounty tiers, and every registered payload
 * codec. Helpers build a Rocket player with 1000 Dark Coins and list a storage's filled positions
 * as strings.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static th.co.torbenix.mcmod.faction_heist.manager.HeistManager.PreCheckResult.*;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.co.torbenix.mcmod.faction_heist.data.MarketItem;
import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;
import th.co.torbenix.mcmod.faction_heist.manager.BountyManager;
import th.co.torbenix.mcmod.faction_heist.manager.FactionPartyStore;
import th.co.torbenix.mcmod.faction_heist.manager.FactionPcStore;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.PendingReturnManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.networing.*;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataSyncPayload;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank.RocketRank;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J4, J29: faction storage files, pending returns; J7: market stock and price; J20: pre-check, bounty; J31: payload codecs. */
class ManagersTest {
    @BeforeAll
    static void boot() {
        TestHost.boot("[association]", "repDiscountRangerPercent = 50");
    }

    @Test
    void factionPcAndPartyFilesKeepSpeciesPlacesAndPersistentData(@TempDir Path dir) throws Exception {
        ServerPlayer p = TestHost.join("Keeper", 0);
        PCStorage pc = StorageProxy.getPCForPlayerNow(p);
        PlayerPartyStorage party = StorageProxy.getPartyNow(p);
        Pokemon boxed = PokemonBuilder.builder().species("Zubat").level(9).build();
        boxed.getPersistentData().putString("note", "boxed");
        pc.set(new StoragePosition(0, 3), boxed);
        pc.set(new StoragePosition(1, 0), PokemonBuilder.builder().species("Eevee").level(12).build());
        // Persistent data on both a boxed and a party Pokémon lets the layout comparison show that
        // tags survive the files.
        TestHost.give(p, "Pikachu", 5).getPersistentData().putInt(HeistManager.NBT_GUARD_CHARGES, -1);
        TestHost.give(p, "Mew", 30);
        List<String> pcBefore = layout(pc), partyBefore = layout(party);
        assertEquals(2, pcBefore.size());
        assertEquals(2, partyBefore.size());

        File pcFile = dir.resolve("pc.dat").toFile(), partyFile = dir.resolve("party.dat").toFile();
        FactionPcStore.saveToFile(pcFile, pc, p.registryAccess());
        FactionPartyStore.saveToFile(partyFile, party, p.registryAccess());
        // Clearing first means the loads alone must rebuild the same positions, species, UUIDs and
        // tags.
        pc.clear();
        party.clear();
        FactionPcStore.loadFromFile(pcFile, pc, p.registryAccess());
        FactionPartyStore.loadFromFile(partyFile, party, p.registryAccess());
        assertEquals(pcBefore, layout(pc));
        assertEquals(partyBefore, layout(party));

        File missing = dir.resolve("none.dat").toFile();
        // Loading a file that does not exist leaves both stores empty, so their earlier contents
        // are dropped.
        FactionPcStore.loadFromFile(missing, pc, p.registryAccess());
        FactionPartyStore.loadFromFile(missing, party, p.registryAccess());
        assertEquals(List.of(), layout(pc));
        assertEquals(List.of(), layout(party));
    }

    @Test
    void queuedReturnSurvivesItsFileAndIsDeliveredOnLogin() throws Exception {
        ServerPlayer owner = TestHost.join("Owner", 0);
        UUID ownerId = owner.getUUID();
        // The owner is offline when the Pokémon is added. The restart below shows the queue is
        // read back from pending_returns.dat and delivered at the next login.
        TestHost.server.leave(owner);
        Pokemon mon = PokemonBuilder.builder().species("Growlithe").level(20).build();
        mon.setOriginalTrainer(ownerId);
        PendingReturnManager.add(mon);
        Path file = TestHost.server.getWorldPath(new LevelResource("faction_heist")).resolve("pending_returns.dat");
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            assertTrue(NbtIo.read(in).contains(ownerId.toString()));
        }

        TestHost.restart();
        ServerPlayer back = TestHost.join("Owner", 0);
        assertTrue(TestHost.text(back.messages).contains("[Auto-Return] 1 stolen pokemon"));
        assertTrue(Arrays.stream(StorageProxy.getPartyNow(back).getAll())
                .anyMatch(p -> p != null && p.getUUID().equals(mon.getUUID())));
    }

    @Test
    void heistPreCheckReportsTheFirstFailingCheckInOrder() {
        Zone pvp = new Zone("arena", ZoneType.PVP, "minecraft:overworld");
        Zone safe = new Zone("town", ZoneType.SAFE, "minecraft:overworld");
        UUID r = UUID.randomUUID(), t = UUID.randomUUID();
        // Entry n is the expected result when the first n checks pass, because each argument
        // switches from failing to passing at its own n. For example, at n = 3 the distance is
        // 12.5 against a limit of 12, giving TARGET_TOO_FAR, and at n = 4 it is 12 and passes. n =
        // 0 passes the rocket's own UUID as the target. Results repeat where two arguments lead to
        // the same outcome, such as a null zone at 4 and a safe zone at 5.
        List<HeistManager.PreCheckResult> order = List.of(TARGET_OFFLINE, NOT_ROCKET, TARGET_NOT_TRAINER, TARGET_TOO_FAR,
                ZONE_NOT_PVP, ZONE_NOT_PVP, ON_COOLDOWN, ALREADY_IN_HEIST, ALREADY_IN_HEIST, TARGET_IN_BATTLE_OTHER,
                ALREADY_IN_HEIST, TARGET_OFFLINE, TARGET_ALL_SAFE_SLOTS, OK);
        for (int n = 0; n < order.size(); n++) {
            assertEquals(order.get(n), HeistManager.preCheckCore(r, n > 1 ? EnumFaction.ROCKET : EnumFaction.TRAINER,
                    n > 0 ? t : r, n > 2 ? EnumFaction.TRAINER : EnumFaction.ROCKET, n > 3 ? 12f : 12.5f, 12,
                    n > 4 ? pvp : null, n > 5 ? pvp : safe, 100L, n > 6 ? 100L : 101L,
                    n <= 7, n <= 8, n <= 9, n <= 10, n > 11, n > 12), n + " checks passing");
        }
    }

    @Test
    void marketStockIsFixedPerDayAndTierAndRankDiscountLowersThePrice() {
        // Two calls for the same tier return equal lists, and the COMMON stock is the first three
        // entries of the six-item RARE stock.
        List<MarketItem> rare = BlackMarketManager.rotatedStockFor(BlackMarketManager.Tier.RARE);
        assertEquals(rare, BlackMarketManager.rotatedStockFor(BlackMarketManager.Tier.RARE));
        assertEquals(6, rare.size());
        assertEquals(BlackMarketManager.rotatedStockFor(BlackMarketManager.Tier.COMMON), rare.subList(0, 3));

        long price = rare.get(0).price;
        // Both players start with 1000 coins. The Rookie pays full price, and the Agent pays price
        // minus price / 2 rounded down, so a price of 7 would cost 4.
        ServerPlayer rookie = rocket("Rookie", RocketRank.ROOKIE), agent = rocket("Agent", RocketRank.AGENT);
        assertTrue(BlackMarketManager.tryPurchase(rookie, 0));
        assertTrue(BlackMarketManager.tryPurchase(agent, 0));
        assertEquals(1000 - price, PlayerDataProvider.loadData(rookie).getDarkCoins());
        assertEquals(1000 - (price - price / 2), PlayerDataProvider.loadData(agent).getDarkCoins());
        assertTrue(TestHost.text(agent.messages).contains("(rank discount 50%)"));
    }

    @Test
    void bountyTierChangesAtEachThresholdAndCrossingOneAddsBountyInfamy() {
        // Each threshold is the first value of the next tier: 49 is tier 0 and 50 is tier 1, up to
        // 999 as tier 3 and 1000 as tier 4.
        int[] thresholds = {50, 200, 500, 1000};
        for (int i = 0; i < thresholds.length; i++) {
            assertEquals(BountyManager.Rank.values()[i], BountyManager.tierFor(thresholds[i] - 1));
            assertEquals(BountyManager.Rank.values()[i + 1], BountyManager.tierFor(thresholds[i]));
        }
        ServerPlayer wanted = rocket("Wanted", RocketRank.ROOKIE);
        // Going from 49 to 50 crosses the first threshold and adds 5 bounty Infamy. Adding 100 to
        // 55 gives 155, which is below the next threshold of 200, so only one message appears.
        ProgressionManager.addInfamy(wanted, 49);
        ProgressionManager.addInfamy(wanted, 1);
        ProgressionManager.addInfamy(wanted, 100);
        assertEquals(155, PlayerDataProvider.loadData(wanted).getInfamy());
        assertEquals("Bounty placed (LOW): +5 Infamy.", TestHost.text(wanted.messages).strip());
    }

    @Test
    void everyRegisteredPayloadSurvivesItsStreamCodec() {
        CompoundTag tag = new CompoundTag();
        tag.putString("faction", "ROCKET");
        tag.putLong("dark_coins", 5_000_000_000L);
        // One sample per payload, keyed by its type id. The 5,000,000,000 values and the non-ASCII
        // text test wider encodings.
        Map<ResourceLocation, CustomPacketPayload> samples = List.<CustomPacketPayload>of(
                new PlayerDataSyncPayload(tag), new OpenFactionSelectPayload(), new FactionPickPayload("ROCKET"),
                new OpenBlackMarketPayload(5_000_000_000L, List.of(new OpenBlackMarketPayload.Entry(0, 1, "Smoke Ball", "Pokémon", 5L, 3),
                        new OpenBlackMarketPayload.Entry(7, 3, "Device X", "", 300L, 0))),
                new PurchaseMarketItemPayload(4), new ZoneSyncPayload(tag), new OpenRansomPayload(7L, "Pikachu", "Rocky", 500L),
                new RansomResponsePayload(7L, true),
                new OpenAssociationPayload(List.of(new OpenAssociationPayload.Case(9L, "Eevee", "Alice", "Rocky", "STOLEN", 1_700_000_000_000L))))
                .stream().collect(Collectors.toMap(p -> p.type().id(), Function.identity()));
        // The key sets must match, so a registered payload with no sample here fails the test.
        assertEquals(samples.keySet(), PayloadRegistrar.registrations().keySet());
        // Each registration's transfer result must equal the sample it was given.
        PayloadRegistrar.registrations().forEach((id, reg) ->
                assertEquals(samples.get(id), reg.transfer(samples.get(id), TestHost.server.registryAccess()), id.toString()));
    }

    private static ServerPlayer rocket(String name, RocketRank rank) {
        ServerPlayer p = TestHost.join(name, 0);
        PlayerDataProvider.modifyData(p, d -> {
            d.setFaction(EnumFaction.ROCKET);
            d.setRocketRank(rank);
            d.setDarkCoins(1000);
        });
        // Setup messages are cleared so later checks, such as the bounty message compared whole,
        // see only new output.
        p.messages.clear();
        return p;
    }

    /**
     * Each filled position is listed with its species, UUID and persistent data, so equal lists
     * mean the same Pokémon in the same places.
     */
    private static List<String> layout(PokemonStorage s) {
        return s.getAllPositions().stream().filter(pos -> s.get(pos) != null).map(pos -> pos + " "
                + s.get(pos).getSpecies().getName() + " " + s.get(pos).getUUID() + " " + s.get(pos).getPersistentData()).toList();
    }
}

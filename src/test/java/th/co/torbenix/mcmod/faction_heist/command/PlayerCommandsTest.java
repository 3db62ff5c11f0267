/*
 * Five tests share one host booted with maxSafeSlots = 1 and one op, and each test creates its own
 * uniquely named members through member(). They cover Dark Coin edits by an op, promotion
 * objectives with promotion on request, the safe slot limit, guard items used on party slots, and
 * HQ rooms being set, listed and teleported to, including the refusal during a heist. Players stay
 * joined on the shared server, which is why no two tests reuse a name.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static th.co.torbenix.mcmod.faction_heist.TestHost.run;

import java.nio.file.Files;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/** J14 /darkcoin, J15 /promotion, J16 /safeslot, J17 /protect, J18 /hq. */
class PlayerCommandsTest {
    /**
     * Permission-2 player made once and used for the op-only commands.
     */
    static ServerPlayer op;

    @BeforeAll
    static void boot() {
        // A limit of 1 makes the second safe slot add refused.
        TestHost.boot("[faction]", "maxSafeSlots = 1");
        op = TestHost.join("Op", 2);
    }

    /**
     * Joins the player at permission 0, then runs the faction join, so the member cannot use op
     * commands.
     */
    static ServerPlayer member(String name, String faction) {
        ServerPlayer p = TestHost.join(name, 0);
        run(p, "/faction join " + faction);
        return p;
    }

    /**
     * Reads the stored data fresh on each call, so a check reflects the commands run before it.
     */
    static IPlayerData data(ServerPlayer p) {
        return PlayerDataProvider.loadData(p);
    }

    @Test
    void darkCoinBalanceGiveAndTake() {
        ServerPlayer bob = member("Bob", "rocket");
        ServerPlayer tina = member("Tina", "trainer");
        assertTrue(run(bob, "/darkcoin").contains("Bob's Dark Coins: 0"));
        // Bob is at permission 0, so give fails to parse for him.
        assertTrue(run(bob, "/darkcoin give Bob 5").contains("Incorrect argument"));
        assertTrue(run(op, "/darkcoin give Bob 30").contains("(balance 30)"));
        // Taking more than the balance changes nothing rather than clamping to zero: 30 stays 30,
        // and then taking 10 leaves 20.
        assertTrue(run(op, "/darkcoin take Bob 50").contains("Nothing changed: Bob has only 30"));
        assertTrue(run(op, "/darkcoin take Bob 10").contains("(balance 20)"));
        // Tina is a Trainer, so a give to her is refused and her balance stays 0.
        assertTrue(run(op, "/darkcoin give Tina 5").contains("Nothing changed"));
        assertTrue(run(op, "/darkcoin balance Bob").contains("Bob's Dark Coins: 20"));
        assertEquals(20, data(bob).getDarkCoins());
        assertEquals(0, data(tina).getDarkCoins());
    }

    @Test
    void promotionShowsObjectivesAndPromotesWhenReady() {
        assertTrue(run(TestHost.join("Nobody", 0), "/promotion").contains("Join a faction first."));
        ServerPlayer rex = member("Rex", "rocket");
        // Infamy 600 clears the Agent threshold of 500 and the heist count meets 2, but 0 of 1
        // escapes keeps Rex at Rookie.
        PlayerDataProvider.modifyData(rex, d -> { d.setInfamy(600); d.setCounter("heist_win", 2); });
        String shown = run(rex, "/promotion");
        assertTrue(shown.contains("Rank: Rookie\nNext Rank: Agent (Infamy 600/500)\n- Win 2 heists: 2/2\n- Escape successfully once: 0/1"), shown);
        assertEquals(EnumRank.RocketRank.ROOKIE, data(rex).getRocketRank());
        PlayerDataProvider.modifyData(rex, d -> d.setCounter("escape_success", 1));
        // With an escape recorded, every objective is met and running /promotion itself performs
        // the promotion.
        assertTrue(run(rex, "/promotion").endsWith("Promoted to Agent!"));
        assertEquals(EnumRank.RocketRank.AGENT, data(rex).getRocketRank());
    }

    @Test
    void safeSlotsAddListRemoveUpToTheLimit() {
        ServerPlayer amy = member("Amy", "trainer");
        assertTrue(run(amy, "/safeslot add 2").contains("Slot 2 is now safe."));
        // Slot 2 already uses the one allowed slot, so adding slot 4 is refused.
        assertTrue(run(amy, "/safeslot add 4").contains("at most 1 safe slots"));
        assertTrue(run(amy, "/safeslot").contains("Safe Slots: [2] (max 1)"));
        assertTrue(run(amy, "/faction info").contains("Safe Slots: [2]"));
        assertTrue(data(amy).isSlotSafe(2));
        assertTrue(run(amy, "/safeslot remove 2").contains("no longer safe"));
        assertEquals(0, data(amy).getSafeSlots().length);
        assertTrue(run(amy, "/safeslot remove 2").contains("not a safe slot"));
        // Safe slots are refused for Rockets.
        assertTrue(run(member("Ron", "rocket"), "/safeslot add 0").contains("for Trainers only"));
    }

    @Test
    void protectUsesTheHeldGuardOnAPartySlot() {
        ServerPlayer tom = member("Tom", "trainer");
        Pokemon pikachu = TestHost.give(tom, "Pikachu", 5);
        Pokemon eevee = TestHost.give(tom, "Eevee", 5);
        assertTrue(run(tom, "/protect 0").contains("Hold a Heist Guard"));
        // A stack of 2 charms, and each /protect uses one: the first use gives 1 charge, the
        // second brings it to 2 and empties the hand.
        tom.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEIST_GUARD_CHARM.get(), 2));
        assertTrue(run(tom, "/protect 0").contains("Heist Guard Charm used: Pikachu (slot 0) has 1 guard charge."));
        run(tom, "/protect 0");
        assertEquals(2, pikachu.getPersistentData().getInt(HeistManager.NBT_GUARD_CHARGES));
        assertTrue(tom.getMainHandItem().isEmpty());
        tom.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEIST_GUARD_ETERNAL.get()));
        // Only two Pokemon were given, so slot 3 is empty.
        assertTrue(run(tom, "/protect 3").contains("No Pokémon in party slot 3."));
        assertTrue(run(tom, "/protect 1").contains("Heist Guard Eternal used: Eevee (slot 1) is guarded forever."));
        tom.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEIST_GUARD_CHARM.get()));
        assertTrue(run(tom, "/protect 1").contains("Eevee is already guarded forever."));
        // The Eternal guard is stored as -1 charges.
        assertEquals(-1, eevee.getPersistentData().getInt(HeistManager.NBT_GUARD_CHARGES));
        // The refused charm is not used up, so the count stays 1.
        assertEquals(1, tom.getMainHandItem().getCount());
    }

    @Test
    void hqRoomsSetListAndTeleportRocketsOnly() {
        ServerLevel nether = TestHost.server.getLevel(Level.NETHER);
        // Yaw 90 and the fractional coordinates here are what the saved room and the later
        // teleport are checked against.
        op.teleportTo(nether, 100.5, 70, -50.5, 90, 10);
        assertTrue(run(op, "/hq set vault").contains("Unknown room"));
        // The room name is matched regardless of case and stored in lower case, while an unknown
        // name such as vault is refused.
        assertTrue(run(op, "/hq set Market").contains("HQ room 'market' set"));
        assertTrue(Files.exists(TestHost.runDir.resolve("world/faction_heist/hq_rooms.dat")));
        String list = run(op, "/hq list");
        // The list shows block coordinates: 100.5 becomes 100 and -50.5 becomes -51, and unset
        // rooms appear as not set.
        assertTrue(list.contains("market: minecraft:the_nether 100 70 -51") && list.contains("lab: not set"), list);

        ServerPlayer rita = member("Rita", "rocket");
        ServerPlayer tess = member("Tess", "trainer");
        assertTrue(run(tess, "/hq market").contains("for Rocket members only"));
        assertTrue(run(rita, "/hq lab").contains("'lab' is not set"));
        assertTrue(run(rita, "/hq market").contains("Teleported to the market room."));
        // Rita arrives at block (100, 70, -51), in the nether, facing yaw 90, as the room was
        // saved.
        assertEquals(new BlockPos(100, 70, -51), rita.blockPosition());
        assertSame(nether, rita.level());
        assertEquals(90f, rita.getYRot());

        ZonePoints pts = new ZonePoints();
        // A PVP square from -9 to 9 around the origin. Rita is moved back to the overworld origin,
        // inside it, so that her heist can start.
        for (int[] c : new int[][] {{-9, -9}, {9, -9}, {9, 9}, {-9, 9}}) pts.add(new BlockPos(c[0], 64, c[1]));
        ZoneManager.addZone(new Zone("yard", ZoneType.PVP, "minecraft:overworld", pts));
        TestHost.give(tess, "Eevee", 5);
        rita.teleportTo(TestHost.server.overworld(), 0, 64, 0, 0, 0);
        assertTrue(run(rita, "/heist start Tess").contains("Heist initiated"));
        assertTrue(run(rita, "/hq market").contains("Cannot teleport during a heist or escape."));
        // The refused teleport leaves Rita at the origin.
        assertEquals(new BlockPos(0, 64, 0), rita.blockPosition());
    }
}

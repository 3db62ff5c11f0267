/*
 * Runs three heists against Alice in a PVP arena. Bob wins and steals, Carl loses, and Dora wins
 * but has no room to take anything. Alice's party holds a safe slot, a guarded Pokémon and the
 * prize, so Bob's win can take only Eevee, and the guard charge is used up along the way.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J20: a /heist start battle steals a non-safe, non-guarded Pokémon on victory and rewards the Trainer on defeat. */
class HeistBattleTest {
    /** An op joins; the day's quests are emptied so their rewards stay out of the sums. */
    static ServerPlayer admin() throws Exception {
        // The 2 gives the permission that /factionheist reload needs; a level-0 player is refused
        // that command.
        ServerPlayer admin = TestHost.join("Admin", 2);
        Files.writeString(TestHost.runDir.resolve("config/faction_heist/daily_quests.json"), "[]");
        assertTrue(TestHost.run(admin, "/factionheist reload").contains("reloaded"));
        return admin;
    }

    @Test
    void heistBattleEndsInTheftOrInTheRocketsDefeat() throws Exception {
        TestHost.boot();
        TestHost.zone(admin(), "arena", "pvp", -10, -10, 10, 10);
        ServerPlayer bob = TestHost.member("Bob", "rocket", 0.5, 0.5);
        ServerPlayer alice = TestHost.member("Alice", "trainer", 4.5, 0.5);
        Pokemon safe = TestHost.give(alice, "Pikachu", 10);
        Pokemon prize = TestHost.give(alice, "Eevee", 20);
        Pokemon guarded = TestHost.give(alice, "Magikarp", 5);
        assertTrue(TestHost.run(alice, "/safeslot add 0").contains("now safe"));
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEIST_GUARD_CHARM.get()));
        // With the charm in hand, /protect 2 gives the Magikarp in slot 2 one guard charge.
        assertTrue(TestHost.run(alice, "/protect 2").contains("has 1 guard charge"));
        // X 11.5 is outside the arena's -10 to 10 square, so the pre-check fails with ZONE_NOT_PVP
        // before Alice steps back in.
        alice.setPos(11.5, 64, 0.5);
        assertTrue(TestHost.run(bob, "/heist start Alice").contains("ZONE_NOT_PVP"));
        alice.setPos(4.5, 64, 0.5);

        assertTrue(TestHost.run(bob, "/heist start Alice").contains("Heist initiated against Alice"));
        TestHost.endBattle(BattleRegistry.getBattle(bob), bob);
        assertEquals(safe, StorageProxy.getPartyNow(alice).getAll()[0]);
        // Slot 0 is safe and slot 2 is guarded, so only Eevee in slot 1 could be taken, and its
        // slot is left empty.
        assertNull(StorageProxy.getPartyNow(alice).getAll()[1]);
        assertEquals(guarded, StorageProxy.getPartyNow(alice).getAll()[2]);
        assertFalse(HeistManager.isPokemonGuarded(guarded));
        assertTrue(Arrays.asList(StorageProxy.getPartyNow(bob).getAll()).contains(prize));
        assertTrue(prize.getPersistentData().getBoolean(HeistManager.NBT_STOLEN));
        assertEquals(alice.getUUID(), prize.getPersistentData().getUUID(HeistManager.NBT_ORIGINAL_OWNER));
        StolenLog log = RecoveryManager.byOwner(alice.getUUID()).getFirst();
        assertEquals(prize.getUUID(), log.pokemonUuid);
        assertEquals(StolenLog.Status.STOLEN, log.status);
        // A won heist starts Bob's escape and pays 20 Infamy and 20 Dark Coins. The cooldown it
        // sets blocks a second attempt.
        assertTrue(EscapeManager.isEscaping(bob.getUUID()));
        IPlayerData bobData = PlayerDataProvider.loadData(bob);
        assertEquals(20, bobData.getInfamy());
        assertEquals(20, bobData.getDarkCoins());
        assertTrue(TestHost.run(bob, "/heist start Alice").contains("ON_COOLDOWN"));

        ServerPlayer carl = TestHost.member("Carl", "rocket", 2.5, 0.5);
        // Carl starts at 60 Infamy, so the 10 lost on defeat shows as 50.
        PlayerDataProvider.modifyData(carl, d -> d.setInfamy(60));
        TestHost.give(alice, "Zubat", 5);
        assertTrue(TestHost.run(carl, "/heist start Alice").contains("Heist initiated"));
        // Ending the battle from Alice's side makes her the winner. Her reputation rises by 25 to
        // 75, she gets 500 money and a chest, and Carl's cooldown exceeds the default.
        TestHost.endBattle(BattleRegistry.getBattle(alice), alice);
        assertEquals(50 + 25, PlayerDataProvider.loadData(alice).getReputation());
        assertEquals(500, StorageProxy.getPartyNow(alice).getBalance().intValue());
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> s.getItem() == Items.CHEST));
        assertEquals(50, PlayerDataProvider.loadData(carl).getInfamy());
        assertTrue(HeistManager.remainingCooldownTicks(carl) > HeistManager.defaultCooldownTicks());

        ServerPlayer dora = TestHost.member("Dora", "rocket", 3.5, 0.5);
        // Dora's storage is full, so her win takes nothing. Alice keeps three untagged Pokémon:
        // Pikachu, Magikarp and Zubat.
        TestHost.fillStorage(dora);
        TestHost.run(dora, "/heist start Alice");
        TestHost.endBattle(BattleRegistry.getBattle(dora), dora);
        assertEquals("No stealable pokemon.", dora.messages.getLast().getString());
        assertEquals(3, Arrays.stream(StorageProxy.getPartyNow(alice).getAll()).filter(p -> p != null
                && !p.getPersistentData().contains(HeistManager.NBT_STOLEN)).count());
    }
}

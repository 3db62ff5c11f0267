/*
 * One boot serves both tests. The zone tool first marks a pvp arena from -50 to 50 on x and z.
 * steal runs a heist until the Rocket is escaping, and log finds the StolenLog whose pokemonUuid
 * matches a Pokémon in RecoveryManager's list. The first test reads the case board's rows before
 * and after a reclaim. The second walks the ransom screen through a paid ransom, a second theft of
 * the same Pokémon, a surrender, a payment the owner cannot afford and a rejection.
 */
package th.co.torbenix.mcmod.faction_heist.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryQuestManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/** J8: the case board after a theft; J23: the ransom screen and its ACCEPT and REJECT answers. */
class HeistScreensTest {
    @BeforeAll
    static void bootWithPvpZone() {
        TestHost.boot();
        ServerPlayer op = TestHost.join("Op", 4);
        // Four corner clicks with the zone tool, then /zone create builds the arena from them.
        for (int[] c : new int[][] {{-50, -50}, {50, -50}, {50, 50}, {-50, 50}}) {
            ModItems.ZONE_TOOL_ITEM.get().useOn(new UseOnContext(op, InteractionHand.MAIN_HAND, new BlockPos(c[0], 64, c[1])));
        }
        TestHost.run(op, "/zone create arena pvp");
    }

    /** The Rocket wins a heist battle against the Trainer's only Pokémon and escapes with it. */
    private static Pokemon steal(ServerPlayer rocket, ServerPlayer trainer, String species) {
        TestHost.run(rocket, "/faction join rocket");
        TestHost.run(trainer, "/faction join trainer");
        // The Trainer has no Pokémon yet, so this level 30 one is the only target.
        Pokemon mon = TestHost.give(trainer, species, 30);
        assertTrue(TestHost.run(rocket, "/heist start " + trainer.getName().getString()).contains("Heist initiated"));
        BattleController battle = BattleRegistry.getBattle(rocket);
        // Participant 0 is declared the winner; the escape check that follows passes only if that
        // side is the Rocket's.
        battle.endBattle(Map.of(battle.participants.get(0), BattleResults.VICTORY, battle.participants.get(1), BattleResults.DEFEAT));
        assertTrue(EscapeManager.isEscaping(rocket.getUUID()));
        return mon;
    }

    /**
     * This returns the first matching log, so for a Pokémon stolen twice it gives the older log.
     * It throws if none matches.
     */
    private static StolenLog log(Pokemon mon) {
        return RecoveryManager.all().stream().filter(l -> mon.getUUID().equals(l.pokemonUuid)).findFirst().orElseThrow();
    }

    @Test
    void caseBoardShowsTheTheft() {
        ServerPlayer rocket = TestHost.join("Jessie", 0), owner = TestHost.join("Misty", 0);
        StolenLog log = log(steal(rocket, owner, "Magikarp"));
        TestHost.run(owner, "/association");
        Minecraft client = Minecraft.clientOf(owner);
        // The format left-pads nothing and right-pads each column: the id fills 6 characters and
        // species, owner and thief fill 14 each. A row for id 1 therefore begins "1      Magikarp
        // Misty          Jessie         " and ends with the status.
        assertTrue(client.screen.renderedTexts().stream().anyMatch(t -> t.startsWith(String.format("%-6d %-14s %-14s %-14s ", log.logId, "Magikarp", "Misty", "Jessie"))
                && t.endsWith(" STOLEN")), client.screen.describe());
        // The reclaim answer must mention the reclaim, and reopening the board with /association
        // cases must show the row as RECOVERED.
        assertTrue(TestHost.run(owner, "/association reclaim " + log.logId).contains("reclaimed"));
        TestHost.run(owner, "/association cases");
        assertTrue(client.screen.describe().contains(" RECOVERED"), client.screen.describe());
    }

    @Test
    void ransomAcceptPaysAndReturnsRejectRewardsAndOpensQuest() {
        ServerPlayer rocket = TestHost.join("James", 0), trainer = TestHost.join("Brock", 0);
        Pokemon growlithe = steal(rocket, trainer, "Growlithe");
        PlayerPartyStorage party = StorageProxy.getPartyNow(trainer);
        // Brock starts with 800 PokeDollars and reputation 50. Accepting a 500 ransom should leave
        // him 300 and give James 500.
        party.add(BigDecimal.valueOf(800));
        PlayerDataProvider.modifyData(trainer, d -> d.setReputation(50));
        TestHost.run(rocket, "/heist ransom 500");
        Minecraft client = Minecraft.clientOf(trainer);
        assertTrue(client.screen.describe().contains("James demands 500 PokeDollars for your Growlithe."), client.screen.describe());
        Minecraft.setCurrent(client);
        // The first button is ACCEPT: the screen closes, Growlithe is back in Brock's party, James
        // stops escaping and the log becomes RANSOMED.
        client.screen.buttons().getFirst().onPress();
        assertNull(client.screen);
        assertEquals(0, party.getBalance().compareTo(BigDecimal.valueOf(300)));
        assertEquals(0, StorageProxy.getPartyNow(rocket).getBalance().compareTo(BigDecimal.valueOf(500)));
        assertTrue(Arrays.asList(party.getAll()).contains(growlithe));
        assertFalse(EscapeManager.isEscaping(rocket.getUUID()));
        assertEquals(StolenLog.Status.RANSOMED, log(growlithe).status);
        // Paying costs the configured penalty, so reputation ends at 50 minus
        // REP_RANSOM_PAY_PENALTY.
        assertEquals(50 - Config.REP_RANSOM_PAY_PENALTY.get(), PlayerDataProvider.loadData(trainer).getReputation());

        // Meowth steals the same Growlithe again. The newest log in the list holds its UUID, and
        // Brock can pay the 100 ransom out of his remaining 300.
        ServerPlayer meowth = TestHost.join("Meowth", 0);
        TestHost.run(meowth, "/faction join rocket");
        TestHost.run(meowth, "/heist start Brock");
        TestHost.endBattle(BattleRegistry.getBattle(meowth), meowth);
        StolenLog again = RecoveryManager.all().getLast();
        assertEquals(growlithe.getUUID(), again.pokemonUuid);
        TestHost.run(meowth, "/heist ransom 100");
        // This client is still current from the earlier setCurrent call, so the press needs no new
        // call.
        client.screen.buttons().getFirst().onPress();
        assertEquals(StolenLog.Status.RANSOMED, again.status);
        assertTrue(Arrays.asList(party.getAll()).contains(growlithe));
        // Arbok's heist ends in surrender, and only the newest log turns RETURNED. log(growlithe)
        // still finds the first log, which stays RANSOMED.
        ServerPlayer arbok = TestHost.join("Arbok", 0);
        TestHost.run(arbok, "/faction join rocket");
        TestHost.run(arbok, "/heist start Brock");
        TestHost.endBattle(BattleRegistry.getBattle(arbok), arbok);
        TestHost.run(arbok, "/heist surrender");
        assertEquals(StolenLog.Status.RETURNED, RecoveryManager.all().getLast().status);
        assertEquals(StolenLog.Status.RANSOMED, log(growlithe).status);

        // Ash has no PokeDollars, so accepting the 500 ransom fails with a message.
        ServerPlayer grunt = TestHost.join("Grunt", 0), ash = TestHost.join("Ash", 0);
        Pokemon pikachu = steal(grunt, ash, "Pikachu");
        PlayerPartyStorage ashParty = StorageProxy.getPartyNow(ash);
        TestHost.run(grunt, "/heist ransom 500");
        client = Minecraft.clientOf(ash);
        Minecraft.setCurrent(client);
        client.screen.buttons().getFirst().onPress();
        assertEquals("Not enough PokeDollars.", ash.messages.getLast().getString());
        // The last button is REJECT. It sets Ash's reputation to the configured reject value,
        // opens a recovery quest for this log owned by Ash, and leaves him holding exactly
        // COMPENSATION_A_POKEDOLLARS. Grunt keeps escaping with Pikachu.
        TestHost.run(grunt, "/heist ransom 400");
        client.screen.buttons().getLast().onPress();
        assertEquals(Config.RANSOM_REJECT_REPUTATION.get(), PlayerDataProvider.loadData(ash).getReputation());
        assertTrue(RecoveryQuestManager.active().stream().anyMatch(q -> q.logId == log(pikachu).logId && q.owner.equals(ash.getUUID())));
        assertEquals(0, ashParty.getBalance().compareTo(BigDecimal.valueOf(Config.COMPENSATION_A_POKEDOLLARS.get())));
        assertTrue(EscapeManager.isEscaping(grunt.getUUID()));
    }
}

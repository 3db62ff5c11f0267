/*
 * Plays an NPC grunt's whole life cycle with a 5-tick engage delay. The grunt is tagged by
 * command, spots a nearby Trainer, warns him, starts a battle, and steals his Pikachu on a win.
 * The Trainer's later win takes it back. The grunt refuses to battle a Rocket member and steals
 * nothing once its party is full. When it dies, its loot goes back to the owner on her next join.
 * The same StolenLog object is read throughout, so its status changes can be checked directly.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.EntityParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/** J27: a tagged NPC grunt spots a Trainer and engages; its win steals, the Trainer's win or its death returns the loot. */
class NpcGruntTest {
    @Test
    void gruntEngagesStealsAndLosesItsLoot() {
        TestHost.boot("[npcGrunt]", "engageDelayTicks = 5");
        ServerPlayer admin = TestHost.join("Admin", 2);
        // Yaw 180 turns the grunt toward -z. Tom, placed at z 1.5, stands 2 blocks in front of it,
        // inside the sight of 3 reported by the tag command.
        admin.setPos(0.5, 64, -3.5);
        NPC grunt = new NPC(TestHost.server.overworld());
        grunt.setPos(0.5, 64, 3.5);
        grunt.setRot(180, 0);
        TestHost.server.overworld().addFreshEntity(grunt);
        assertTrue(TestHost.run(admin, "/factionheist npc tag-rocket").contains("as Rocket grunt (rank=ROOKIE, sight=3)"));
        ServerPlayer tom = TestHost.member("Tom", "trainer", 0.5, 1.5);
        Pokemon pika = TestHost.give(tom, "Pikachu", 10);

        // After 14 ticks Tom has been warned but is not in battle. One more tick starts the
        // battle, which getBattle below needs.
        TestHost.tick(14);
        assertTrue(TestHost.text(tom.messages).contains("A Rocket grunt spotted you!"));
        assertFalse(BattleRegistry.inBattle(tom));
        TestHost.tick(1);
        TestHost.endBattle(BattleRegistry.getBattle(tom), grunt);
        // The grunt's win moves Pikachu into its own party, empties Tom's first slot, and records
        // the grunt's UUID as the thief.
        assertTrue(Arrays.asList(grunt.getParty().getAll()).contains(pika));
        assertNull(StorageProxy.getPartyNow(tom).getAll()[0]);
        StolenLog log = RecoveryManager.byOwner(tom.getUUID()).getFirst();
        assertEquals(grunt.getUUID(), log.rocketUuid);
        assertEquals(StolenLog.Status.STOLEN, log.status);
        assertTrue(TestHost.text(tom.messages).contains("stole your Pikachu!"));

        ServerPlayer rick = TestHost.member("Rick", "rocket", 0.5, 2.5);
        // A battle between the grunt and a Rocket member is cancelled, so null comes back.
        assertNull(EventPlay.battle(gruntSide(grunt), new PlayerParticipant(rick)));
        // Tom's win returns Pikachu to his first slot, removes the stolen tag and marks the log
        // RECOVERED.
        TestHost.endBattle(EventPlay.battle(gruntSide(grunt), new PlayerParticipant(tom)), tom);
        assertEquals(pika, StorageProxy.getPartyNow(tom).getAll()[0]);
        assertFalse(pika.getPersistentData().contains("faction_heist_stolen"));
        assertEquals(StolenLog.Status.RECOVERED, log.status);

        ServerPlayer ann = TestHost.member("Ann", "trainer", 1.5, 2.5);
        Pokemon eevee = TestHost.give(ann, "Eevee", 10);
        TestHost.endBattle(EventPlay.battle(gruntSide(grunt), new PlayerParticipant(ann)), grunt);
        assertTrue(Arrays.asList(grunt.getParty().getAll()).contains(eevee));
        // Adds Zubat until the party's add returns false. With no room left, the grunt's next win
        // against Tom takes nothing and Pikachu stays put.
        while (grunt.getParty().add(PokemonBuilder.builder().species("Zubat").level(5).build())) { }
        TestHost.endBattle(EventPlay.battle(gruntSide(grunt), new PlayerParticipant(tom)), grunt);
        assertTrue(TestHost.text(tom.messages).endsWith("The grunt found nothing worth stealing."));
        assertEquals(pika, StorageProxy.getPartyNow(tom).getAll()[0]);
        assertFalse(pika.getPersistentData().contains("faction_heist_stolen"));

        // Ann's storage is filled before the grunt dies, and a slot is freed only before she
        // leaves. After rejoining, Eevee is in her first party slot and her log reads RETURNED.
        eevee.setOriginalTrainer(ann.getUUID());
        TestHost.fillStorage(ann);
        grunt.hurt(new DamageSource(ann), 100);
        assertNull(TestHost.server.overworld().getEntity(grunt.getUUID()));
        StorageProxy.getPartyNow(ann).set(new StoragePosition(-1, 0), null);
        TestHost.server.leave(ann);
        ann = TestHost.join("Ann", 0);
        assertEquals(eevee, StorageProxy.getPartyNow(ann).getAll()[0]);
        assertEquals(StolenLog.Status.RETURNED, RecoveryManager.byOwner(ann.getUUID()).getFirst().status);
    }

    /**
     * Builds the grunt's battle side, using the NPC's own party as its storage.
     */
    private static EntityParticipant gruntSide(NPC grunt) {
        return EntityParticipant.builder().entity(grunt).storage(grunt.getParty()).build();
    }
}

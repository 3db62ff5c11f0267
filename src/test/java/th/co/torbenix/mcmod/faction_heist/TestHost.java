package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import th.co.torbenix.mcmod.faction_heist.item.ModItems;

/**
 * The test harness: boots the mod through the stand-in loader (once per JVM; surefire forks per test
 * class) and runs a stand-in server on a temporary run folder.
 */
public final class TestHost {
    public static Path runDir;
    public static MinecraftServer server;

    private TestHost() {
    }

    /** Loads the mod as the client dist would (single player) and starts a server; config lines go first. */
    public static MinecraftServer boot(String... configLines) {
        try {
            // A fresh temporary folder per boot keeps config and world files from earlier boots
            // out.
            runDir = Files.createTempDirectory("faction_heist-run");
            // With no lines no TOML is written, and the mod handles a missing config on its own.
            if (configLines.length > 0) {
                Files.createDirectories(runDir.resolve("config"));
                // The file is written before ModLoader.load, so it is on disk when the mod reads
                // its config.
                Files.writeString(runDir.resolve("config/faction_heist-common.toml"), String.join("\n", configLines) + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Client dist, as in single player, so client-side registrations run too.
        ModLoader.load(runDir, Dist.CLIENT);
        return start();
    }

    public static MinecraftServer start() {
        // Each start replaces the static server. A reference kept from before a restart points at
        // the stopped one.
        server = new MinecraftServer(runDir);
        server.start();
        return server;
    }

    /** Stops the server (everyone leaves, the world saves) and starts it again on the same folder. */
    public static MinecraftServer restart() {
        // The stop comes first so the world is saved before the new server reads the same folder.
        server.stop();
        return start();
    }

    public static ServerPlayer join(String name, int permission) {
        ServerPlayer p = server.join(name);
        p.setPermissionLevel(permission);
        return p;
    }

    /** Runs a command as the player and returns the text of every message the player got from it. */
    public static String run(ServerPlayer player, String command) {
        // Messages already in the list are skipped, so only replies to this command are returned.
        // This relies on the list only growing.
        int before = player.messages.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return text(player.messages.subList(before, player.messages.size()));
    }

    public static String text(List<Component> messages) {
        return messages.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** The admin right-clicks the square's corners with the zone tool and creates the zone. */
    public static void zone(ServerPlayer admin, String name, String type, int x0, int z0, int x1, int z1) {
        // The four corners are clicked in order round the square at y 64. The create command then
        // uses that selection.
        for (int[] c : new int[][] {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}}) {
            ModItems.ZONE_TOOL_ITEM.get().useOn(new UseOnContext(admin, InteractionHand.MAIN_HAND, new BlockPos(c[0], 64, c[1])));
        }
        // Failing here stops a test before it runs on a zone that was never made.
        assertTrue(run(admin, "/zone create " + name + " " + type).contains("created"));
    }

    /** A player joins, joins the faction and stands at x, z. */
    public static ServerPlayer member(String name, String faction, double x, double z) {
        // Permission 0, so the player has no operator rights.
        ServerPlayer p = join(name, 0);
        run(p, "/faction join " + faction);
        // The player is placed at y 64, the height the zone corners are clicked at.
        p.setPos(x, 64, z);
        return p;
    }

    /** The host ends the battle: the winner's side wins, every other side loses. */
    public static void endBattle(BattleController battle, Entity winner) {
        Map<BattleParticipant, BattleResults> results = new HashMap<>();
        // The winner is matched by identity against each participant's entity. If it matches none,
        // every side loses.
        for (BattleParticipant p : battle.participants) {
            results.put(p, p.getEntity() == winner ? BattleResults.VICTORY : BattleResults.DEFEAT);
        }
        battle.endBattle(results);
    }

    /** Fills every free party and PC slot with Pokémon the player caught. */
    public static void fillStorage(ServerPlayer player) {
        Pokemon p;
        // Each pass builds a new Pokémon. The PC is tried only when the party refuses. The loop
        // ends at the first one neither accepts, and that one is dropped.
        do {
            p = PokemonBuilder.builder().species("Magikarp").level(1).build();
            p.setOriginalTrainer(player.getUUID());
        } while (StorageProxy.getPartyNow(player).add(p) || StorageProxy.getPCForPlayerNow(player).add(p));
    }

    /** Gives the player a Pokémon in the first free party slot, as a capture would. */
    public static Pokemon give(ServerPlayer player, String species, int level) {
        Pokemon p = PokemonBuilder.builder().species(species).level(level).build();
        // The result of add is ignored. With a full party the Pokémon is still returned but not
        // stored.
        StorageProxy.getPartyNow(player).add(p);
        return p;
    }
}

package th.co.torbenix.mcmod.faction_heist;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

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
            runDir = Files.createTempDirectory("faction_heist-run");
            if (configLines.length > 0) {
                Files.createDirectories(runDir.resolve("config"));
                Files.writeString(runDir.resolve("config/faction_heist-common.toml"), String.join("\n", configLines) + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ModLoader.load(runDir, Dist.CLIENT);
        return start();
    }

    public static MinecraftServer start() {
        server = new MinecraftServer(runDir);
        server.start();
        return server;
    }

    /** Stops the server (everyone leaves, the world saves) and starts it again on the same folder. */
    public static MinecraftServer restart() {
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

    /** Gives the player a Pokémon in the first free party slot, as a capture would. */
    public static Pokemon give(ServerPlayer player, String species, int level) {
        Pokemon p = PokemonBuilder.builder().species(species).level(level).build();
        StorageProxy.getPartyNow(player).add(p);
        return p;
    }
}

// Stand-in for the game's server launcher: loads the mod as a dedicated server on a run folder, then reads
// console lines. "/command" runs as the console (permission 4); "@Name /command" runs as player Name, who
// joins on first use (permission 0). Prints every message sent to a player or the console and any screen a
// payload opens for a player. Ticks 20 times a second; end of input stops and saves.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class Main {
    private static final String EOF = "\u0000EOF";

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.load(runDir, Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(runDir);
        server.messageSink = (player, msg) -> System.out.println(
                "[" + (player == null ? "console" : player.getName().getString()) + "] " + msg.getString());
        Minecraft.screenListener = (player, screen) -> System.out.println(
                "[" + player + "] screen: " + screen.describe());
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(EOF)) {
                    server.stop();
                    return;
                }
                run(server, line.trim());
            }
            server.tick();
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
        }
    }

    private static void run(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("@")) {
            int sp = line.indexOf(' ');
            String name = sp < 0 ? line.substring(1) : line.substring(1, sp);
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player == null) player = server.join(name);
            if (sp > 0) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(sp + 1).trim());
        } else {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }
}

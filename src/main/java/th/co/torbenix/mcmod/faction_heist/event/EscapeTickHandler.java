/*
 * Runs the heist side of the server from the tick loop. Each server tick advances the escape
 * manager, the four timed events and the NPC grunts, then a throttled scheduler starts events at
 * minute 0 of configured UTC hours. Schedules come from the loaded event config, or from fixed
 * Config values when none is loaded. The two static fields carry scheduler state across ticks: one
 * throttles checks by overworld game time, and one stops an hour's window from firing twice.
 * Separately, a player who is escaping has commands cancelled when the first word is a blocked
 * warp command.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.EventConfigLoader;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.FactionWarEvent;
import th.co.torbenix.mcmod.faction_heist.manager.HeistBankRaidEvent;
import th.co.torbenix.mcmod.faction_heist.manager.LegendaryContestEvent;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.manager.RaidBossEvent;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

@EventBusSubscriber(modid = "faction_heist")
public class EscapeTickHandler {

    /**
     * Compared against the lowercased first word of a command, so "/Home" and "/home base" are
     * both blocked.
     */
    private static final Set<String> BLOCKED_WARP_COMMANDS = Set.of(
                "spawn", "home", "rtp",
                "warp", "tpa", "tpaccept",
                "tpahere", "tpyes",
                "tp", "teleport", "back");
    /** game-time of the last auto-event scheduler check (throttled to every 200 ticks). */
    private static long lastSchedulerCheck = 0L;
    /** UTC hour, counted from the epoch, whose minute-0 window the scheduler has already run. */
    private static long lastScheduledHour = -1L;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // The managers tick before the scheduler runs, so an event started below is first advanced
        // on the next tick.
        EscapeManager.tick(server);
        FactionWarEvent.tick(server);
        HeistBankRaidEvent.tick(server);
        RaidBossEvent.tick(server);
        LegendaryContestEvent.tick(server);
        // Drive NPC grunt behaviour once per server tick.
        NpcGruntManager.serverTick(server);

        // ── Auto Event Scheduler ─────────────────────────────────────────────
        long now = server.overworld().getGameTime();
        // Game time only throttles the checks: at 20 ticks per second, 200 ticks is about every 10
        // seconds. The schedule itself uses the UTC wall clock.
        if (Config.AUTO_EVENT_SCHEDULER.get() && (now - lastSchedulerCheck) >= 200L) {
            lastSchedulerCheck = now;
            LocalDateTime t = LocalDateTime.now(ZoneOffset.UTC);
            int hour = t.getHour();
            int min  = t.getMinute();
            DayOfWeek dow = t.getDayOfWeek();
            int dom = t.getDayOfMonth();
            // With checks every 200 ticks minute 0 is hit several times; only the first check of
            // that minute schedules, so start commands run once per hour.
            long epochHour = t.toEpochSecond(ZoneOffset.UTC) / 3600L;
            // About six checks land in minute 0. Outside minute 0 nothing below can start, because
            // every branch also requires min < 1.
            if (min < 1) {
                if (epochHour == lastScheduledHour) return;
                lastScheduledHour = epochHour;
            }

            // A loaded event config replaces the Config schedule entirely; the Config values are
            // read only in the else branch.
            if (EventConfigLoader.isLoaded()) {
                for (EventConfigLoader.EventEntry ev : EventConfigLoader.all()) {
                    // Only minute 0 of the matching UTC hour qualifies; the isActive guards keep
                    // an event that is already running from starting twice.
                    if (ev.hourUtc != hour || min >= 1) continue;
                    // A null day of week or day of month matches any day.
                    if (ev.dayOfWeek != null && ev.dayOfWeek != dow.getValue()) continue;
                    if (ev.dayOfMonth != null && ev.dayOfMonth != dom) continue;
                    triggerScheduledEvent(server, ev);
                }
            } else {
                // Fallback to the schedule in Config when no event config is loaded.
                int fwDow = Config.AUTO_FACTION_WAR_DOW.get();
                int fwHour = Config.AUTO_FACTION_WAR_HOUR_UTC.get();
                int brDom = Config.AUTO_BANK_RAID_DOM.get();
                int brHour = Config.AUTO_BANK_RAID_HOUR_UTC.get();
                // A day value of 0 or less turns that auto event off. fwDow uses ISO day numbers,
                // 1 for Monday through 7 for Sunday.
                if (fwDow > 0 && dow.getValue() == fwDow && hour == fwHour && min < 1) {
                    if (!FactionWarEvent.isActive() && !HeistBankRaidEvent.isActive()) {
                        FactionWarEvent.start(server);
                    }
                }
                if (brDom > 0 && dom == brDom && hour == brHour && min < 1) {
                    // If the war and the raid match the same check, the war started just above is
                    // already active, so the bank raid is skipped.
                    if (!HeistBankRaidEvent.isActive() && !FactionWarEvent.isActive()) {
                        HeistBankRaidEvent.start(server);
                    }
                }
            }
        }
    }

    /**
     * The event type is matched case-insensitively, and an unknown type starts nothing. The start
     * commands run whenever the entry fires, whether or not its event was started or was already
     * active.
     */
    private static void triggerScheduledEvent(MinecraftServer server, EventConfigLoader.EventEntry ev) {
        switch (ev.type.toUpperCase()) {
            case "FACTION_WAR" -> {
                if (!FactionWarEvent.isActive()) FactionWarEvent.start(server);
            }
            case "BANK_RAID" -> {
                if (!HeistBankRaidEvent.isActive()) HeistBankRaidEvent.start(server);
            }
            case "RAID_BOSS" -> {
                // A raid boss needs a species; the entry's level and duration are passed through
                // unchanged.
                if (ev.species != null && !RaidBossEvent.isActive()) {
                    RaidBossEvent.start(server, ev.species, ev.level, ev.durationSeconds);
                }
            }
            case "LEGENDARY_CONTEST" -> {
                if (!LegendaryContestEvent.isActive()) LegendaryContestEvent.start(server);
            }
            default -> {}
        }
        // Run any console commands the operator wired to this event.
        if (ev.commandsOnStart != null) {
            // One source serves every command: permission level 4 lets operator commands run, and
            // suppressed output keeps their feedback from being sent.
            CommandSourceStack src = server.createCommandSourceStack()
                    .withPermission(4).withSuppressedOutput();
            for (String raw : ev.commandsOnStart) {
                // One leading slash is removed, so entries may be written as "/say hi" or "say
                // hi".
                String cmd = raw.startsWith("/") ? raw.substring(1) : raw;
                // Each command has its own try, so a failing command is logged and the rest still
                // run.
                try { server.getCommands().performPrefixedCommand(src, cmd); }
                catch (Exception ex) { Utils.LOGGER.warn("Event start command failed: {} ({})", cmd, ex.getMessage()); }
            }
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (source == null) return;
        // Only commands run by a player who is currently escaping are examined; console and
        // non-player sources pass through.
        if (!(source.getEntity() instanceof ServerPlayer player)) return;

        if (!EscapeManager.isEscaping(player.getUUID())) return;

        // For example, "/TPA other" trims and strips the slash to "TPA other", whose head "tpa" is
        // in the blocked set.
        String input = event.getParseResults().getReader().getString().trim();
        if (input.startsWith("/"))
            input = input.substring(1);

        int spaceIdx = input.indexOf(' ');
        String head = (spaceIdx == -1 ? input : input.substring(0, spaceIdx)).toLowerCase();

        if (BLOCKED_WARP_COMMANDS.contains(head)) {
            // Cancelling stops the command from executing, and the player is told why.
            event.setCanceled(true);
            player.sendSystemMessage(
                    Component.literal("Warp commands are disabled during escape.")
                            .withStyle(ChatFormatting.RED));
        }
    }
}

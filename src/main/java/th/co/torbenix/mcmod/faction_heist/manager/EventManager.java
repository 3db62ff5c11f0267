/*
 * Keeps an in-memory list of scheduled events and starts or ends them on demand; nothing in this
 * class runs them by time. Starting marks an event active and hands faction wars and bank raids to
 * their own event classes, while ending clears the flag and stops the matching event only if it is
 * still running.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Simple event scheduler. Wrapper around manager-specific events. */
public class EventManager {

    public enum EventType {
        FACTION_WAR, RAID_BOSS, LEGENDARY_CONTEST, HEIST_BANK_RAID, DAILY_MINI
    }

    public static class ScheduledEvent {
        public EventType type;
        public long startEpochSeconds;
        public long durationSeconds;
        public boolean active;

        public ScheduledEvent(EventType type, long start, long duration) {
            this.type = type;
            this.startEpochSeconds = start;
            this.durationSeconds = duration;
        }
    }

    private static final List<ScheduledEvent> SCHEDULE = new ArrayList<>();

    /**
     * Returns a read-only snapshot, so callers cannot change the schedule through it; List.copyOf
     * throws if a null event was scheduled.
     */
    public static List<ScheduledEvent> upcoming() { return List.copyOf(SCHEDULE); }

    public static void schedule(ScheduledEvent event) {
        SCHEDULE.add(event);
    }

    public static void start(ScheduledEvent event, ServerPlayer initiator) {
        event.active = true;
        // A null initiator passes a null server to the event's start.
        MinecraftServer server = initiator == null ? null : initiator.getServer();
        switch (event.type) {
            case FACTION_WAR -> FactionWarEvent.start(server);
            case HEIST_BANK_RAID -> HeistBankRaidEvent.start(server);
            // The other three types only have their active flag set.
            default -> {}
        }
    }

    public static void end(ScheduledEvent event) {
        event.active = false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server the flag is cleared but nothing is stopped.
        if (server == null) return;
        if (event.type == EventType.FACTION_WAR && FactionWarEvent.isActive()) FactionWarEvent.stop(server);
        if (event.type == EventType.HEIST_BANK_RAID && HeistBankRaidEvent.isActive()) HeistBankRaidEvent.stop(server);
    }
}

/*
 * Defines the `/event` command tree and turns each subcommand into calls on the static event
 * classes, whose shared state decides what is active. `list` and `status` only read state and
 * report it to the caller. `start` and `stop` need permission level 2. With only a type, `start`
 * runs the faction war or bank raid. Adding a species routes to the raid boss or legendary
 * contest, which starts that event and then spawns a tagged Pixelmon at the calling player,
 * announcing it server-wide.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.api.pokemon.PokemonSpecificationProxy;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.EventManager;
import th.co.torbenix.mcmod.faction_heist.manager.FactionWarEvent;
import th.co.torbenix.mcmod.faction_heist.manager.HeistBankRaidEvent;
import th.co.torbenix.mcmod.faction_heist.manager.LegendaryContestEvent;
import th.co.torbenix.mcmod.faction_heist.manager.RaidBossEvent;

public class EventCommand {

    /**
     * Persistent-data key that spawnPokemon sets to true on an entity spawned from a spec
     * containing "boss".
     */
    public static final String NBT_RAID_BOSS   = "faction_heist_raid_boss";
    /**
     * Persistent-data key that spawnPokemon sets on a legendary spawn, on both the entity and its
     * Pokemon.
     */
    public static final String NBT_LEGENDARY   = "faction_heist_legendary";

    /**
     * The permission check on `start` and `stop` covers every argument below them. The `level`
     * argument is bounded to 1–100 by Brigadier, so out-of-range values are rejected before
     * startWithSpeciesLevel runs. A bare `/event` falls through to status.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("event")
            .then(Commands.literal("list").executes(EventCommand::list))
            .then(Commands.literal("status").executes(EventCommand::status))
            .then(Commands.literal("start")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("type", StringArgumentType.word())
                    .executes(EventCommand::start)
                    .then(Commands.argument("species", StringArgumentType.word())
                        .executes(EventCommand::startWithSpecies)
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                            .executes(EventCommand::startWithSpeciesLevel)))))
            .then(Commands.literal("stop")
                .requires(s -> s.hasPermission(2))
                .executes(EventCommand::stop))
            .executes(EventCommand::status)
        );
    }

    /**
     * Prints one line per scheduled event in the order EventManager.upcoming() returns them. The
     * start time is printed as raw epoch seconds, not formatted.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<EventManager.ScheduledEvent> events = EventManager.upcoming();
        MutableComponent msg = Component.literal("=== Events ===\n");
        if (events.isEmpty()) {
            msg.append("(no scheduled events)");
        } else {
            for (EventManager.ScheduledEvent e : events) {
                msg.append(e.type.name() + " start=" + e.startEpochSeconds + " duration=" + e.durationSeconds + "s active=" + e.active + "\n");
            }
        }
        // Passing false sends the reply only to the caller and does not echo it to operators.
        ctx.getSource().sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * Each event class is checked on its own, so several lines can appear when more than one event
     * is active at once.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        MutableComponent msg = Component.literal("=== Active Events ===\n").withStyle(ChatFormatting.GOLD);
        boolean any = false;
        if (FactionWarEvent.isActive()) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // With no running server, remaining time is measured against tick 0.
            long now = server == null ? 0L : server.overworld().getGameTime();
            // Ticks are converted at 20 per second, then split into minutes and seconds. For
            // example, 4530 ticks gives 226 s, printed as "3m 46s".
            long secondsLeft = FactionWarEvent.remainingTicks(now) / 20;
            msg.append("FactionWar: T=" + FactionWarEvent.getTrainerPoints()
                + " R=" + FactionWarEvent.getRocketPoints() + " "
                + (secondsLeft / 60) + "m " + (secondsLeft % 60) + "s remaining\n");
            any = true;
        }
        if (HeistBankRaidEvent.isActive())     { msg.append("HeistBankRaid: active\n"); any = true; }
        if (RaidBossEvent.isActive())          { msg.append("RaidBoss: target=" + RaidBossEvent.targetSpecies() + " lvl=" + RaidBossEvent.targetLevel() + "\n"); any = true; }
        if (LegendaryContestEvent.isActive())  { msg.append("LegendaryContest: active\n"); any = true; }
        if (!any) msg.append("(no active events)");
        ctx.getSource().sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * Handles `start <type>` with no species. Only factionwar and bankraid are accepted here, so
     * `raidboss` or `legendary` typed alone reach the usage message. The events feature flag is
     * checked before the type is read.
     */
    private static int start(CommandContext<CommandSourceStack> ctx) {
        if (!Config.FEATURE_EVENTS_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Events are disabled."));
            return 0;
        }
        // Lowercasing lets "FactionWar" or "BANKRAID" match.
        String type = StringArgumentType.getString(ctx, "type").toLowerCase();
        if ("factionwar".equals(type)) {
            // A false return from start is reported as the event already being active.
            if (FactionWarEvent.start(ServerLifecycleHooks.getCurrentServer())) {
                ctx.getSource().sendSuccess(() -> Component.literal("Faction War started."), true);
                return 1;
            } else {
                ctx.getSource().sendFailure(Component.literal("Faction War is already active."));
                return 0;
            }
        }
        if ("bankraid".equals(type)) {
            if (HeistBankRaidEvent.start(ServerLifecycleHooks.getCurrentServer())) {
                ctx.getSource().sendSuccess(() -> Component.literal("Heist Bank Raid started."), true);
                return 1;
            } else {
                ctx.getSource().sendFailure(Component.literal("Bank Raid is already active."));
                return 0;
            }
        }
        ctx.getSource().sendFailure(Component.literal("Unknown event type. Try: factionwar, bankraid, raidboss <species> <level>, legendary <species>"));
        return 0;
    }

    /**
     * Handles `start <type> <species>`. A raid boss defaults to level 50 and takes its duration
     * from the faction war duration config value. The event is started before spawnPokemon is
     * called.
     */
    private static int startWithSpecies(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String type = StringArgumentType.getString(ctx, "type").toLowerCase();
        String species = StringArgumentType.getString(ctx, "species");
        if ("legendary".equals(type)) {
            LegendaryContestEvent.start(ServerLifecycleHooks.getCurrentServer());
            // The spec is built as space-separated tokens that spawnPokemon splits back apart.
            // Because the announce text contains "Legendary", the entity gets the legendary tag.
            return spawnPokemon(ctx, species + " sh", "Legendary " + species + " has appeared!");
        }
        if ("raidboss".equals(type)) {
            RaidBossEvent.start(ServerLifecycleHooks.getCurrentServer(), species, 50, Config.FACTION_WAR_DURATION_SECONDS.get());
            // The trailing "boss" token is what spawnPokemon checks to set NBT_RAID_BOSS. For
            // example, "start raidboss Onix" builds the spec "Onix lvl:50 boss".
            return spawnPokemon(ctx, species + " lvl:50 boss", "Raid Boss " + species + " has appeared!");
        }
        ctx.getSource().sendFailure(Component.literal("Use 'raidboss <species> <level>' or 'legendary <species>'."));
        return 0;
    }

    /**
     * Same as startWithSpecies but with an explicit level, which goes into both the spec and the
     * announcement. For example, "raidboss Onix 70" builds "Onix lvl:70 boss" and announces "Raid
     * Boss Onix (lvl 70) has appeared!".
     */
    private static int startWithSpeciesLevel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String type    = StringArgumentType.getString(ctx, "type").toLowerCase();
        String species = StringArgumentType.getString(ctx, "species");
        int    level   = IntegerArgumentType.getInteger(ctx, "level");

        if ("raidboss".equals(type)) {
            RaidBossEvent.start(ServerLifecycleHooks.getCurrentServer(), species, level, Config.FACTION_WAR_DURATION_SECONDS.get());
            return spawnPokemon(ctx, species + " lvl:" + level + " boss", "Raid Boss " + species + " (lvl " + level + ") has appeared!");
        }
        if ("legendary".equals(type)) {
            LegendaryContestEvent.start(ServerLifecycleHooks.getCurrentServer());
            return spawnPokemon(ctx, species + " lvl:" + level + " sh", "Legendary " + species + " (lvl " + level + ") has appeared!");
        }
        ctx.getSource().sendFailure(Component.literal("Use 'raidboss' or 'legendary' for species variants."));
        return 0;
    }

    /**
     * Needs a player source, since getPlayerOrException throws for the console. The spec string is
     * split on spaces for PokemonSpecificationProxy. A parse error or a null entity stops the
     * command with a failure and returns 0 before anything is spawned.
     */
    private static int spawnPokemon(CommandContext<CommandSourceStack> ctx, String spec, String announce) throws CommandSyntaxException {
        ServerPlayer caller = ctx.getSource().getPlayerOrException();
        ParseAttempt<PokemonSpecification> attempt = PokemonSpecificationProxy.create(spec.split(" "));
        if (!attempt.wasSuccess()) {
            ctx.getSource().sendFailure(Component.literal("Spawn failed: " + attempt.getError()));
            return 0;
        }
        PokemonSpecification ps = attempt.get();
        PixelmonEntity entity = ps.create(caller.serverLevel());
        if (entity == null) {
            ctx.getSource().sendFailure(Component.literal("Could not create entity."));
            return 0;
        }
        // The entity spawns at the caller's exact position.
        entity.setPos(caller.getX(), caller.getY(), caller.getZ());
        // The tag choice checks the spec for "boss" first. Only if that is absent does it look for
        // "legendary" in the announcement, so at most one tag is set.
        if (spec.contains("boss")) {
            entity.getPersistentData().putBoolean(NBT_RAID_BOSS, true);
        } else if (announce.toLowerCase().contains("legendary")) {
            entity.getPersistentData().putBoolean(NBT_LEGENDARY, true);
            if (entity.getPokemon() != null) entity.getPokemon().getPersistentData().putBoolean(NBT_LEGENDARY, true);
        }
        // Tags are written before the entity is added to the level, so they are in place when it
        // enters the world.
        caller.serverLevel().addFreshEntity(entity);
        // The announcement goes to every player on the server, not just those in the caller's
        // level.
        for (ServerPlayer p : caller.serverLevel().getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal("[Event] " + announce).withStyle(ChatFormatting.GOLD));
        }
        return 1;
    }

    /**
     * Stops every event that is currently active, not just one. It returns 1 if at least one was
     * stopped.
     */
    private static int stop(CommandContext<CommandSourceStack> ctx) {
        boolean stopped = false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (FactionWarEvent.isActive())          { FactionWarEvent.stop(server);         stopped = true; }
        if (HeistBankRaidEvent.isActive())       { HeistBankRaidEvent.stop(server);      stopped = true; }
        if (RaidBossEvent.isActive())            { RaidBossEvent.stop(server);           stopped = true; }
        if (LegendaryContestEvent.isActive())    { LegendaryContestEvent.stop(server);   stopped = true; }
        if (stopped) {
            ctx.getSource().sendSuccess(() -> Component.literal("Active events stopped."), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.literal("No active event."));
        return 0;
    }
}

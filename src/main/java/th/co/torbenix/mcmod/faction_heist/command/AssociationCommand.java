/*
 * Registers the /association command tree and routes each subcommand to a handler that reads a
 * long id argument, checks it, and calls into the recovery, quest, escape or progression managers.
 * Bare /association and "cases" both send the case board to the client as one payload. Each
 * handler returns 1 on success, or sends a failure message and returns 0. Because each handler
 * calls getPlayerOrException, a non-player source gets a command error. reclaim and returnmistake
 * change the StolenLog object returned by RecoveryManager.byId directly.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.AssociationManager;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryQuestManager;
import th.co.torbenix.mcmod.faction_heist.networing.OpenAssociationPayload;

/**
 * /association — command set for the recovery hub.
 *
 * Subcommands:
 *  - cases (default)           : open the case board
 *  - request  <logId>          : publish a recovery quest for a case (owner only)
 *  - accept   <questId>        : claim an open quest
 *  - complete <questId>        : mark a quest complete
 *  - returnmistake <logId>     : owner reports a voluntary return — updates status + grants rep
 *  - reclaim <logId>           : owner reclaims stolen Pokemon (immediate return)
 */
public class AssociationCommand
{

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // longArg(1) rejects ids below 1 while the command is parsed, so no handler ever sees 0 or
        // a negative id. The executes on the root literal is what makes a bare /association open
        // the case board.
        dispatcher.register(Commands.literal("association")
                .then(Commands.literal("cases")
                        .executes(AssociationCommand::cases))
                .then(Commands.literal("request")
                        .then(Commands.argument("logId", LongArgumentType.longArg(1))
                                .executes(AssociationCommand::request)))
                .then(Commands.literal("accept")
                        .then(Commands.argument("questId", LongArgumentType.longArg(1))
                                .executes(AssociationCommand::accept)))
                .then(Commands.literal("complete")
                        .then(Commands.argument("questId", LongArgumentType.longArg(1))
                                .executes(AssociationCommand::complete)))
                .then(Commands.literal("returnmistake")
                        .then(Commands.argument("logId", LongArgumentType.longArg(1))
                                .executes(AssociationCommand::returnMistake)))
                .then(Commands.literal("reclaim")
                        .then(Commands.argument("logId", LongArgumentType.longArg(1))
                                .executes(AssociationCommand::reclaim)))
                .executes(AssociationCommand::cases));
    }

    /**
     * Checks run in a fixed order: ownership, then STOLEN status, then rocket online, and only
     * then the pokemon is moved. The log is changed only after a successful move.
     */
    private static int reclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer owner = ctx.getSource().getPlayerOrException();
        long logId = LongArgumentType.getLong(ctx, "logId");

        StolenLog log = RecoveryManager.byId(logId);
        // A missing log id and someone else's case give the same message, so the caller cannot
        // probe which ids exist.
        if (log == null || log.ownerUuid == null || !log.ownerUuid.equals(owner.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("You can only reclaim your own cases.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        if (log.status != StolenLog.Status.STOLEN) {
            ctx.getSource().sendFailure(Component.literal("This case is no longer in STOLEN state.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        // The player list only finds online players, and a null rocketUuid skips the lookup, so
        // both cases leave rocket null.
        ServerPlayer rocket = log.rocketUuid == null ? null
                : ctx.getSource().getServer().getPlayerList().getPlayer(log.rocketUuid);

        // Returns without touching the log, so the case stays STOLEN and the owner can retry the
        // reclaim later.
        if (rocket == null) {
            ctx.getSource().sendFailure(Component.literal("Rocket is offline. The pokemon will auto-return when they log in.")
                    .withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        // Direct manipulation on server
        boolean ok = EscapeManager.returnStolenPokemonPublic(
                rocket, owner, log.pokemonUuid);

        // If the return fails, status and recoveryResult are left as they were and the case stays
        // STOLEN.
        if (ok) {
            log.status = StolenLog.Status.RECOVERED;
            log.recoveryResult = "owner-reclaim";
            // The reclaim is the owner's recovery, so an escape with this pokemon ends unrewarded.
            EscapeManager.EscapeState escape = EscapeManager.get(rocket.getUUID());
            // The escape ends only when its stolen pokemon is this case's pokemon. An escape the
            // same rocket has running with a different pokemon keeps going.
            if (escape != null && log.pokemonUuid.equals(escape.stolenPokemonUuid)) EscapeManager.end(rocket.getUUID());
            ctx.getSource().sendSuccess(() -> Component.literal("Case #" + logId + " reclaimed successfully.")
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("Could not find the pokemon on the rocket. It may have already returned.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    public static void registerReturnMistake(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This is now handled by the main association command
    }

    /**
     * Accepts a case that is STOLEN or RECOVERED and moves it to RETURNED with a distinct result
     * string, then grants reputation. A second call on the same id fails the status check, because
     * RETURNED is not accepted, so the bonus can be paid only once per case.
     */
    private static int returnMistake(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long logId = LongArgumentType.getLong(ctx, "logId");

        StolenLog log = RecoveryManager.byId(logId);

        if (log == null || log.ownerUuid == null || !log.ownerUuid.equals(player.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("You can only mark your own cases as voluntary returns.").withStyle(ChatFormatting.RED));
            return 0;
        }

        if (log.status != StolenLog.Status.RECOVERED && log.status != StolenLog.Status.STOLEN) {
            ctx.getSource().sendFailure(Component.literal("This case cannot be marked as voluntary return.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Mark as voluntary and grant small rep for honesty
        log.status = StolenLog.Status.RETURNED; // using RETURNED status for voluntary too, but with special result
        log.recoveryResult = "voluntary-return-mistake";

        // Read from config at call time, and the same value is shown in the success message, e.g.
        // a config value of 5 adds 5 reputation and prints "+5 Reputation".
        int bonusRep = Config.REP_RETURN_MISTAKE_BONUS.get();
        ProgressionManager.addReputation(player, bonusRep);

        ctx.getSource().sendSuccess(
                () -> Component.literal("Case #" + logId + " marked as voluntary return. +" + bonusRep + " Reputation.").withStyle(ChatFormatting.GREEN), false);

        return 1;
    }

    /**
     * The feature flag is checked before the player lookup, so a disabled feature is reported even
     * to a non-player source. On success this method sends no message of its own.
     */
    private static int request(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!Config.FEATURE_RECOVERY_QUEST_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Recovery quests are disabled."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long logId = LongArgumentType.getLong(ctx, "logId");
        if (!RecoveryQuestManager.request(player, logId)) {
            ctx.getSource().sendFailure(Component.literal("Could not publish quest (must be the case owner and in a valid status).")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        return 1;
    }

    /**
     * Thin wrapper: all rules for accepting live in RecoveryQuestManager.accept, and any refusal
     * gets the same generic message.
     */
    private static int accept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long questId = LongArgumentType.getLong(ctx, "questId");
        if (!RecoveryQuestManager.accept(player, questId)) {
            ctx.getSource().sendFailure(Component.literal("Cannot accept this quest.").withStyle(ChatFormatting.RED));
            return 0;
        }
        return 1;
    }

    /**
     * Same pattern as accept: RecoveryQuestManager.complete decides, and this method only turns
     * false into a failure message and 0.
     */
    private static int complete(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long questId = LongArgumentType.getLong(ctx, "questId");
        if (!RecoveryQuestManager.complete(player, questId)) {
            ctx.getSource().sendFailure(Component.literal("Cannot complete: not the helper or not near the rocket.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        return 1;
    }

    /**
     * Converts each board entry into a payload Case in the order caseBoard returns them. Null
     * species, owner or rocket names become "?", and status is sent as its enum name.
     */
    private static int cases(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        List<StolenLog> board = AssociationManager.caseBoard();
        List<OpenAssociationPayload.Case> entries = new ArrayList<>(board.size());
        for (StolenLog log : board) {
            entries.add(new OpenAssociationPayload.Case(
                    log.logId,
                    log.pokemonSpecies == null ? "?" : log.pokemonSpecies,
                    log.ownerName == null ? "?" : log.ownerName,
                    log.rocketName == null ? "?" : log.rocketName,
                    log.status.name(),
                    log.timestamp));
        }
        // The whole board goes in one packet to the calling player only; an empty board still
        // sends a payload with no entries.
        PacketDistributor.sendToPlayer(player, new OpenAssociationPayload(entries));
        return 1;
    }
}

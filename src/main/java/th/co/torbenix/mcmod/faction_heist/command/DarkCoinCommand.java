/*
 * Brigadier handlers that show and change players' Dark Coin balances, with DarkCoinManager
 * holding the coins. Each branch registered here ends in balance, give or take; each handler
 * reports to the command source and returns 1 on success or 0 on a refusal. give and take never
 * store coins themselves: they call DarkCoinManager, then read its balance to judge the outcome
 * and to word the reply.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.manager.DarkCoinManager;

/**
 * Registers /darkcoin. Bare /darkcoin shows the caller's balance; viewing another player's
 * balance and giving or taking coins need permission level 2.
 */
public class DarkCoinCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the player argument rather than on the balance literal, so
        // /darkcoin balance with no name has nothing to run. longArg(1) makes the parser reject
        // amounts below 1 before give or take is reached.
        dispatcher.register(Commands.literal("darkcoin")
            .then(Commands.literal("balance")
                .then(Commands.argument("player", EntityArgument.player())
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> balance(ctx, EntityArgument.getPlayer(ctx, "player")))))
            .then(Commands.literal("give")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("amount", LongArgumentType.longArg(1))
                        .executes(DarkCoinCommand::give))))
            .then(Commands.literal("take")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("amount", LongArgumentType.longArg(1))
                        .executes(DarkCoinCommand::take))))
            .executes(ctx -> balance(ctx, ctx.getSource().getPlayerOrException())));
    }

    /**
     * Shared by the bare command, which passes the caller, and by balance <player>.
     * getPlayerOrException makes the bare form fail for a source that is not a player.
     */
    private static int balance(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        long bal = DarkCoinManager.balance(target);
        // false keeps this reply out of the operator log, while give and take pass true so their
        // changes are also reported there.
        ctx.getSource().sendSuccess(() -> Component.literal(target.getName().getString() + "'s Dark Coins: " + bal).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * award returns nothing and skips non-Rocket players, so the balance is compared before and
     * after to tell whether anything changed.
     */
    private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        long amount = LongArgumentType.getLong(ctx, "amount");
        // Example: with a balance of 40, giving 15 leaves after at 55, which differs from before,
        // so success is reported with balance 55. If award skipped the player, before and after
        // match, and the command fails with 0.
        long before = DarkCoinManager.balance(target);
        DarkCoinManager.award(target, amount);
        long after = DarkCoinManager.balance(target);
        if (after == before) {
            ctx.getSource().sendFailure(Component.literal("Nothing changed: only Rocket members can hold Dark Coins.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Gave " + amount + " Dark Coins to " + target.getName().getString()
            + " (balance " + after + ").").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * spend refuses when the balance is too small, and then takes nothing.
     */
    private static int take(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        long amount = LongArgumentType.getLong(ctx, "amount");
        // spend both checks and deducts, so no separate balance check is needed. Example: with a
        // balance of 3, taking 5 fails and the message reports that the player has only 3.
        if (!DarkCoinManager.spend(target, amount)) {
            ctx.getSource().sendFailure(Component.literal("Nothing changed: " + target.getName().getString() + " has only "
                + DarkCoinManager.balance(target) + " Dark Coins.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The balance is read again after spend, so the reply shows the new total: 10 minus 4
        // shows balance 6.
        ctx.getSource().sendSuccess(() -> Component.literal("Took " + amount + " Dark Coins from " + target.getName().getString()
            + " (balance " + DarkCoinManager.balance(target) + ").").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}

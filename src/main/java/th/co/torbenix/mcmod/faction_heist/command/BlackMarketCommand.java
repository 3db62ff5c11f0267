/*
 * Registers /blackmarket, where a bare call or "balance" prints the caller's Dark Coin balance and
 * "open" hands off to BlackMarketManager.open. Only "open" is gated: it needs the black-market
 * feature flag on and the caller's faction to be ROCKET. Balance checks neither, so any player can
 * see their coins even when the market is disabled.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;
import th.co.torbenix.mcmod.faction_heist.manager.DarkCoinManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * /blackmarket — shows Dark Coin balance and opens the catalogue.
 *
 * Subcommands:
 *  - balance (default) : show coins
 *  - open              : open the catalogue (Rocket only)
 */
public class BlackMarketCommand
{
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        dispatcher.register(Commands.literal("blackmarket")
                .then(Commands.literal("balance")
                        .executes(BlackMarketCommand::balance))
                .then(Commands.literal("open")
                        .executes(BlackMarketCommand::open))
                .executes(BlackMarketCommand::balance));
    }

    private static int balance(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
    {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long bal = DarkCoinManager.balance(player);
        // The false flag keeps the message private to the caller instead of broadcasting it to
        // server operators.
        ctx.getSource().sendSuccess(() -> Component.literal("Dark Coins: " + bal), false);
        return 1;
    }

    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
    {
        // The flag is checked before the player lookup, so a disabled market refuses every source
        // with the same message.
        if (!Config.FEATURE_BLACK_MARKET_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Black Market is disabled."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        IPlayerData data = PlayerDataProvider.loadData(player);
        // The faction comes from the stored player data, and any value other than ROCKET is
        // refused, including no faction at all.
        if (data.getFaction() != EnumFaction.ROCKET) {
            ctx.getSource().sendFailure(Component.literal("Black Market is for Rocket members only.").withStyle(ChatFormatting.RED));
            return 0;
        }
        BlackMarketManager.open(player);
        return 1;
    }
}

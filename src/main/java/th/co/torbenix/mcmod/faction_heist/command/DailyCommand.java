/*
 * Implements /daily, which prints the caller's daily challenge progress for their faction as one
 * chat message. The feature flag is checked first, then rolloverIfNeeded runs before the player
 * data is read. Each challenge compares a stored counter with its required amount and is coloured
 * by whether it is done.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.DailyMiniManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

/**
 * /daily — surface the player's current daily-mini progress as chat.
 */
public class DailyCommand
{

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        dispatcher.register(Commands.literal("daily").executes(DailyCommand::view));
    }

    private static int view(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
    {
        if (!Config.FEATURE_DAILY_QUESTS_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Daily quests are disabled."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Runs before the data is loaded, so any reset it makes shows up in the counters read
        // below instead of in stale values.
        DailyMiniManager.rolloverIfNeeded(player);
        IPlayerData data = PlayerDataProvider.loadData(player);
        MutableComponent body = Component.literal("");
        MutableComponent header = Component.literal("Daily Challenges\n")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        for (DailyMiniManager.Challenge c : DailyMiniManager.challengesFor(data.getFaction())) {
            int value = data.getCounter(c.counter);
            // Example: counter 7 with 5 required shows "5/5 ✓" in green because min caps the
            // display, and counter 2 shows "2/5" in yellow.
            boolean done = value >= c.required;
            ChatFormatting color = done ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
            String mark = done ? " ✓" : "";
            body.append(Component.literal(
                    "- " + c.description + ": "
                            + Math.min(value, c.required) + "/" + c.required + mark + "\n"
            ).withStyle(color));
        }
        // The header is copied before body is appended, so the styled header object itself is
        // never changed by the append.
        ctx.getSource().sendSuccess(() -> header.copy().append(body), false);
        return 1;
    }
}

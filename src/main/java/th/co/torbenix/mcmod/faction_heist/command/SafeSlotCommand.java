/*
 * Trainer commands to add, remove and list the party slots marked safe in the player's saved data.
 * Each handler first calls trainer, which applies the feature flag and faction checks and returns
 * null after sending its own refusal. add and remove then load the data, change it through
 * IPlayerData and write it back with saveData only when the change succeeded. A bare /safeslot
 * runs the same list handler as /safeslot list.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Registers /safeslot for Trainers. Slots are party indices 0 to 5, the same numbers /faction info
 * prints; a safe slot's Pokémon cannot be stolen in a heist.
 */
public class SafeSlotCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // IntegerArgumentType.integer(0, 5) makes the parser reject slots outside 0 to 5, so the
        // handlers never see a value that is not a party index.
        dispatcher.register(Commands.literal("safeslot")
            .then(Commands.literal("add")
                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 5))
                    .executes(ctx -> add(ctx, IntegerArgumentType.getInteger(ctx, "slot")))))
            .then(Commands.literal("remove")
                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 5))
                    .executes(ctx -> remove(ctx, IntegerArgumentType.getInteger(ctx, "slot")))))
            .then(Commands.literal("list")
                .executes(SafeSlotCommand::list))
            .executes(SafeSlotCommand::list));
    }

    /**
     * Shared gate: the feature flag first, then a player source, then the TRAINER faction. Returns
     * null after telling the source why it was refused.
     */
    private static ServerPlayer trainer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!Config.FEATURE_SAFE_SLOT_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Safe slots are disabled."));
            return null;
        }
        // getPlayerOrException throws for a non-player source such as the console, and that
        // CommandSyntaxException passes through add, remove and list to the dispatcher.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (PlayerDataProvider.loadData(player).getFaction() != EnumFaction.TRAINER) {
            ctx.getSource().sendFailure(Component.literal("Safe slots are for Trainers only.").withStyle(ChatFormatting.RED));
            return null;
        }
        return player;
    }

    /**
     * The limit is the config's maxSafeSlots; the player data itself allows up to six.
     */
    private static int add(CommandContext<CommandSourceStack> ctx, int slot) throws CommandSyntaxException {
        ServerPlayer player = trainer(ctx);
        if (player == null) return 0;
        // Loaded separately from the check in trainer; this is the copy that is changed and then
        // passed to saveData.
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.isSlotSafe(slot)) {
            ctx.getSource().sendFailure(Component.literal("Slot " + slot + " is already safe.").withStyle(ChatFormatting.RED));
            return 0;
        }
        int max = Config.MAX_SAFE_SLOTS.get();
        // Short-circuit order: addSafeSlot runs only when the count is under max. Example: with
        // max 2 and slots [0, 3], the length of 2 refuses slot 4 without calling addSafeSlot. A
        // false from addSafeSlot gets the same message.
        if (data.getSafeSlots().length >= max || !data.addSafeSlot(slot)) {
            ctx.getSource().sendFailure(Component.literal("You can mark at most " + max + " safe slots.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Saved only after addSafeSlot succeeded, so a refusal leaves the stored data unchanged.
        PlayerDataProvider.saveData(player, data);
        ctx.getSource().sendSuccess(() -> Component.literal("Slot " + slot + " is now safe.").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx, int slot) throws CommandSyntaxException {
        ServerPlayer player = trainer(ctx);
        if (player == null) return 0;
        IPlayerData data = PlayerDataProvider.loadData(player);
        // removeSafeSlot returns false for a slot that is not marked, so no separate isSlotSafe
        // check is needed.
        if (!data.removeSafeSlot(slot)) {
            ctx.getSource().sendFailure(Component.literal("Slot " + slot + " is not a safe slot.").withStyle(ChatFormatting.RED));
            return 0;
        }
        PlayerDataProvider.saveData(player, data);
        ctx.getSource().sendSuccess(() -> Component.literal("Slot " + slot + " is no longer safe.").withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = trainer(ctx);
        if (player == null) return 0;
        // Arrays.toString prints the list in the form [0, 3], or [] when nothing is marked; the
        // max is read at the time of the reply.
        int[] slots = PlayerDataProvider.loadData(player).getSafeSlots();
        ctx.getSource().sendSuccess(() -> Component.literal("Safe Slots: " + Arrays.toString(slots) + " (max " + Config.MAX_SAFE_SLOTS.get() + ")")
            .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }
}

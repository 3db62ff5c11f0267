package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.item.HeistGuardItem;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;

/**
 * Registers /protect &lt;slot&gt;: uses the Heist Guard held in the main hand on the party Pokémon
 * in that slot. HeistManager skips guarded Pokémon when stealing.
 */
public class ProtectCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("protect")
            .then(Commands.argument("slot", IntegerArgumentType.integer(0, 5))
                .executes(ProtectCommand::protect)));
    }

    /**
     * The eternal guard stores -1 charges, which HeistManager never runs down; a charm adds one
     * charge. A charm is refused on an eternally guarded Pokémon, since adding to -1 would give 0,
     * which guards nothing. One item is consumed only once the guard is applied.
     */
    private static int protect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!Config.FEATURE_PROTECTION_ITEM_ENABLED.get()) {
            ctx.getSource().sendFailure(Component.literal("Heist guards are disabled."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int slot = IntegerArgumentType.getInteger(ctx, "slot");
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof HeistGuardItem guard)) {
            ctx.getSource().sendFailure(Component.literal("Hold a Heist Guard in your main hand.").withStyle(ChatFormatting.RED));
            return 0;
        }
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        // A missing party storage is reported the same way as an empty slot.
        Pokemon pokemon = party == null ? null : party.getAll()[slot];
        if (pokemon == null) {
            ctx.getSource().sendFailure(Component.literal("No Pokémon in party slot " + slot + ".").withStyle(ChatFormatting.RED));
            return 0;
        }
        String name = pokemon.getSpecies().getName();
        CompoundTag nbt = pokemon.getPersistentData();
        // A Pokémon without the tag counts as having 0 charges. A charm then gives 1, and on 2
        // charges it gives 3.
        int charges = nbt.contains(HeistManager.NBT_GUARD_CHARGES) ? nbt.getInt(HeistManager.NBT_GUARD_CHARGES) : 0;
        if (charges < 0) {
            ctx.getSource().sendFailure(Component.literal(name + " is already guarded forever.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // An eternal guard replaces any counted charges: 3 charges become -1.
        int newCharges = guard.isPermanent() ? -1 : charges + 1;
        nbt.putInt(HeistManager.NBT_GUARD_CHARGES, newCharges);
        // The item is consumed only after the new charge count has been written.
        stack.shrink(1);
        // Singular only for exactly one: "has 1 guard charge", "has 2 guard charges".
        String result = newCharges < 0 ? "is guarded forever" : "has " + newCharges + " guard charge" + (newCharges == 1 ? "" : "s");
        ctx.getSource().sendSuccess(() -> Component.literal(guard.label() + " used: " + name + " (slot " + slot + ") " + result + ".")
            .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }
}

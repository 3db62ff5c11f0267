/*
 * A single-stack, rare, stone-tier axe used to edit a player's zone selection in ZoneSelection.
 * Right-clicking a block passes the clicked position to ZoneSelection.put, and right-clicking
 * while crouching calls ZoneSelection.remove instead. Using it in the air does nothing.
 */
package th.co.torbenix.mcmod.faction_heist.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import th.co.torbenix.mcmod.faction_heist.zone.ZoneSelection;

public class ZoneToolItem extends AxeItem {

    public ZoneToolItem() {
        // The stone tier and AxeItem.createAttributes still give it the stats of an axe for mining
        // and attacking, even though its block-use behaviour is replaced below.
        super(Tiers.STONE, new Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .attributes(AxeItem.createAttributes(Tiers.STONE, 1.0f, 1.0f)));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // The tooltip uses fixed English text rather than translation keys, so it shows the same
        // in every language.
        tooltip.add(Component.literal("Zone Selection Tool").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Right-click block: add corner point").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Sneak + right-click block: remove last point").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Mark 3+ corners then run /zone create <name> <type>").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Types: SAFE, PVP, OUTLAW, NONE").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Get more: /zonetool give [player]").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
                                                           @NotNull InteractionHand usedHand) {
        // Returning pass for a click in the air lets other handlers, such as the off-hand item,
        // act instead.
        return InteractionResultHolder.pass(player.getItemInHand(usedHand));
    }

    @Override
    public @NotNull InteractionResult useOn(@NotNull UseOnContext context) {
        BlockPos blockpos = context.getClickedPos();
        Player player = context.getPlayer();
        assert player != null;

        // There is no client/server check here, so ZoneSelection is called on whichever side runs
        // this, and both branches report SUCCESS.
        if (player.isCrouching()) {
            ZoneSelection.remove(player);
            return InteractionResult.SUCCESS;
        }

        // ZoneSelection receives the player together with the exact block that was clicked.
        ZoneSelection.put(player, blockpos);
        return InteractionResult.SUCCESS;
    }
}

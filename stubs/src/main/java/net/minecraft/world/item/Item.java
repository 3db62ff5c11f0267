// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type with its stack size and use/tooltip hooks.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;

    /**
     * Rarity and attributes are dropped here, while Minecraft keeps them as the item's default
     * components.
     */
    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Right click in the air; by default nothing happens. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Right click on a block; by default nothing happens. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) { }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "[unregistered]" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        ItemAttributeModifiers attributes;

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties attributes(ItemAttributeModifiers a) { attributes = a; return this; }
    }

    /** What a tooltip is built in; the stand-in has no world data to offer. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}

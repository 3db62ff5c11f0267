// Stand-in for Minecraft's Inventory: 36 slots, a selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks first, then the first empty slot; false when it does not all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack s : items) {
            if (stack.isEmpty()) break;
            // Only custom names are compared here, whereas Minecraft merges only stacks whose
            // components all match.
            if (!s.isEmpty() && s.getItem() == stack.getItem()
                    && java.util.Objects.equals(s.get(DataComponents.CUSTOM_NAME), stack.get(DataComponents.CUSTOM_NAME))) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

}

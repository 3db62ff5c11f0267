/*
 * An item with a permanent flag and a label, both exposed through accessors. Its tooltip picks an
 * "eternal" or "charm" translation key from the flag and always adds a third "consumed" line.
 */
package th.co.torbenix.mcmod.faction_heist.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class HeistGuardItem extends Item {
    private final boolean permanent;
    private final String label;

    public HeistGuardItem(boolean permanent, String label) {
        super(new Properties().stacksTo(16));
        this.permanent = permanent;
        this.label = label;
    }

    public boolean isPermanent() { return permanent; }
    public String label() { return label; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The permanent flag chooses both the translation key and the colour: gold for permanent,
        // aqua otherwise.
        if (permanent) {
            tooltip.add(Component.translatable("item.faction_heist.heist_guard_eternal.tooltip").withStyle(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.translatable("item.faction_heist.heist_guard_charm.tooltip").withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("item.faction_heist.heist_guard.consumed").withStyle(ChatFormatting.GRAY));
    }
}

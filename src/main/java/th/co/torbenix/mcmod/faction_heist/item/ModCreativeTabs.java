/*
 * Declares the mod's single creative tab through a deferred register under the "faction_heist"
 * namespace. The tab uses the zone tool as its icon and lists the ModItems entries.
 */
package th.co.torbenix.mcmod.faction_heist.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "faction_heist");

    /**
     * The icon and the item list are lambdas, so ModItems suppliers are resolved only when the tab
     * is built or shown. By then the items must already be registered, because a deferred supplier
     * cannot be resolved before registration.
     */
    public static final Supplier<CreativeModeTab> MOD_CREATIVE_TAB =
            CREATIVE_MODE_TABS.register("faction_heist", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.faction_heist"))
                    .icon(() -> new ItemStack(ModItems.ZONE_TOOL_ITEM.get()))
                    .displayItems((itemDisplayParameters, output) -> {
                        // Items appear in the tab in the order they are accepted here; a newly
                        // registered item does not appear until a line is added for it.
                        output.accept(ModItems.ZONE_TOOL_ITEM.get());
                        output.accept(ModItems.HEIST_GUARD_CHARM.get());
                        output.accept(ModItems.HEIST_GUARD_ETERNAL.get());
                        output.accept(ModItems.SMOKE_BALL.get());
                        output.accept(ModItems.MINOR_SPEED_BOOSTER.get());
                        output.accept(ModItems.THROWING_TRAP.get());
                        output.accept(ModItems.ESCAPE_BOMB.get());
                        output.accept(ModItems.TRACKING_JAMMER.get());
                        output.accept(ModItems.IMPROVED_HEIST_TOOL.get());
                        output.accept(ModItems.ROCKET_BADGE.get());
                        output.accept(ModItems.DOUBLE_JAMMER.get());
                        output.accept(ModItems.ESCAPE_CLOAK.get());
                        output.accept(ModItems.ROCKET_MASTER_KEY.get());
                        output.accept(ModItems.DEVICE_X.get());
                        output.accept(ModItems.COVET_ULTRA.get());
                    }).build());
}

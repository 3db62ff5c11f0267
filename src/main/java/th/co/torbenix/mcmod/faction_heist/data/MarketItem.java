package th.co.torbenix.mcmod.faction_heist.data;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

import th.co.torbenix.mcmod.faction_heist.manager.BlackMarketManager;

/**
 * Market catalogue entry. Holds a display name, description, minimum
 * tier, the dollar {@link #price}, a daily purchase limit and a
 * factory that produces the issued {@link ItemStack}.
 */
public class MarketItem {
    public final String displayName;
    public final String description;
    public final BlackMarketManager.Tier tier;
    /**
     * Price in dollars, kept as a long like the event reward amounts.
     */
    public final long price;
    public final int dailyLimit;
    /**
     * Command strings tied to purchasing this item. Empty by default.
     */
    public List<String> purchaseCommands = List.of();
    private final Supplier<ItemStack> stackSupplier;

    public MarketItem(String displayName, String description, BlackMarketManager.Tier tier, long price,
            int dailyLimit, Supplier<ItemStack> stackSupplier) {
        this.displayName = displayName;
        this.description = description;
        this.tier = tier;
        this.price = price;
        this.dailyLimit = dailyLimit;
        this.stackSupplier = stackSupplier;
    }

    /**
     * Produces an ItemStack from the entry's supplier.
     */
    public ItemStack newStack() {
        return stackSupplier.get();
    }
}

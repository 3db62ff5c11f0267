/*
 * A consumable that applies potion effects to the player who uses it. Both the effects and the
 * tooltip are looked up in BlackMarketConfigLoader under the item's registry id, with the values
 * passed to the constructor used when the config has nothing. On the server a use applies the
 * effects, plays a drinking sound and takes one item from the stack unless the player is in
 * creative mode. The use cooldown is set on both client and server.
 */
package th.co.torbenix.mcmod.faction_heist.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import th.co.torbenix.mcmod.faction_heist.data.BlackMarketConfigLoader;

public class BlackMarketItem extends Item {
    private final String registryId;
    private final String fallbackTooltip;
    /**
     * This is called again on every use that falls back, so it should build a fresh list each
     * time.
     */
    private final Supplier<List<MobEffectInstance>> fallbackEffects;

    public BlackMarketItem(String registryId, String fallbackTooltip, Supplier<List<MobEffectInstance>> fallbackEffects) {
        super(new Properties().stacksTo(16));
        this.registryId = registryId;
        this.fallbackTooltip = fallbackTooltip;
        this.fallbackEffects = fallbackEffects;
    }

    /**
     * Config effects win only when the loader reports loaded and returns a non-empty list, so an
     * empty config list still gives the built-in effects.
     */
    private List<MobEffectInstance> resolveEffects() {
        if (BlackMarketConfigLoader.isLoaded()) {
            List<MobEffectInstance> fx = BlackMarketConfigLoader.effectsFor(registryId);
            if (!fx.isEmpty()) return fx;
        }
        return fallbackEffects.get();
    }

    /**
     * Unlike resolveEffects, this does not check isLoaded. An entry whose description is an empty
     * string is returned as-is, and appendHoverText then adds no line.
     */
    private String resolveTooltip() {
        BlackMarketConfigLoader.ItemEntry entry = BlackMarketConfigLoader.get(registryId);
        if (entry != null && entry.description != null) return entry.description;
        return fallbackTooltip;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            for (MobEffectInstance e : resolveEffects()) {
                // Each effect is copied, so the effect the player holds and counts down is a
                // separate instance from the one in the resolved list.
                player.addEffect(new MobEffectInstance(e));
            }
            level.playSound(null, player.blockPosition(),
                    SoundEvents.GENERIC_DRINK, player.getSoundSource(), 0.6f, 1.4f);
            // instabuild is set for creative-mode players, who keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // 10 ticks is half a second; setting it on both sides stops the client from sending repeat
        // uses sooner.
        player.getCooldowns().addCooldown(this, 10);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext ctx,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        String text = resolveTooltip();
        if (text != null && !text.isEmpty()) {
            tooltip.add(Component.literal(text));
        }
    }
}

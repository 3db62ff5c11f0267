/*
 * Exercises the mod's items as the game calls them, checking several things in turn. A
 * black-market config gives the smoke ball a glowing effect, and using it and Device X applies
 * their effects, consumes them and starts a cooldown. The guard items' tooltip lines must each be
 * a translated string. The mod's creative tab must list exactly its registered items. Finally,
 * zone-tool clicks must skip a repeated corner and reset on a sneak-click. The use and click
 * helpers call Item.use and Item.useOn directly on the held item.
 */
package th.co.torbenix.mcmod.faction_heist.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneSelection;

/** J30: black-market items apply their effects, guard items show tooltips, the tab lists every item, the zone tool selects. */
class ItemsTest {
    @Test
    void itemsWorkAsTheGameUsesThem() throws Exception {
        TestHost.boot();
        // The black-market file is written after boot, so it only applies after the reload below.
        // It gives the smoke ball a single glowing effect of 40 ticks.
        Files.writeString(TestHost.runDir.resolve("config/faction_heist/black_market.json"),
                "[{\"id\":\"smoke_ball\",\"effects\":[{\"effect\":\"minecraft:glowing\",\"durationTicks\":40}]}]");
        ServerPlayer admin = TestHost.join("Admin", 2);
        TestHost.run(admin, "/factionheist reload");
        ServerPlayer rick = TestHost.join("Rick", 0);
        // Two smoke balls are given so one remains after use. Device X is a single item in the off
        // hand.
        rick.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SMOKE_BALL.get(), 2));
        rick.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.DEVICE_X.get()));
        use(rick, InteractionHand.MAIN_HAND);
        use(rick, InteractionHand.OFF_HAND);
        List<MobEffectInstance> fx = rick.getActiveEffects();
        // The smoke ball's glowing comes first, then Device X's speed and jump. The jump boost
        // lasts 600 ticks at amplifier 2.
        assertEquals(List.of(MobEffects.GLOWING, MobEffects.MOVEMENT_SPEED, MobEffects.JUMP), fx.stream().map(MobEffectInstance::getEffect).toList());
        assertEquals(40, fx.get(0).getDuration());
        assertEquals(600, fx.get(2).getDuration());
        assertEquals(2, fx.get(2).getAmplifier());
        // Each use consumes one item: the stack of two drops to 1 and the single Device X is gone.
        assertEquals(1, rick.getMainHandItem().getCount());
        assertTrue(rick.getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        assertTrue(rick.getCooldowns().isOnCooldown(ModItems.SMOKE_BALL.get()));

        // Each tooltip line's text must appear as a quoted value in en_us.json, which shows the
        // line was resolved through a translation key rather than written as raw text.
        String lang = new String(ItemsTest.class.getResourceAsStream("/assets/faction_heist/lang/en_us.json").readAllBytes());
        for (Item guard : List.of(ModItems.HEIST_GUARD_CHARM.get(), ModItems.HEIST_GUARD_ETERNAL.get())) {
            List<Component> tip = new ArrayList<>();
            guard.appendHoverText(new ItemStack(guard), Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
            assertEquals(2, tip.size());
            tip.forEach(line -> assertTrue(lang.contains("\"" + line.getString() + "\""), line.getString()));
        }

        // Collects every registered item in the faction_heist namespace, in registry order. The
        // tab must show the same items in the same order, with nothing missing or added.
        List<Item> ours = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(i -> { if (BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("faction_heist")) ours.add(i); });
        assertEquals(ours, BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("faction_heist", "faction_heist"))
                .getDisplayItems().stream().map(ItemStack::getItem).toList());

        TestHost.run(admin, "/zonetool give");
        click(admin, 0, 0);
        click(admin, 5, 0);
        // The repeated click on (5, 0) is not recorded twice, so the selection holds two points.
        click(admin, 5, 0);
        assertEquals(List.of(new BlockPos(0, 64, 0), new BlockPos(5, 64, 0)), ZoneSelection.getPoints(admin));
        // A sneaking click clears the selection instead of adding (5, 64, 5), which is why the
        // create below reports 0 corners.
        admin.setShiftKeyDown(true);
        click(admin, 5, 5);
        assertTrue(TestHost.run(admin, "/zone create yard safe").contains("you have 0"));
    }

    private static void use(ServerPlayer player, InteractionHand hand) {
        player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    private static void click(ServerPlayer player, int x, int z) {
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockPos(x, 64, z)));
    }
}

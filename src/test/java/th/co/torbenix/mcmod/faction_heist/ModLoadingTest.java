/*
 * Boots the mod with a one-line config setting maxSafeSlots to 2, then checks that the value was
 * read, that the black market JSON was written into the run folder's config, that the zone tool is
 * registered under its id, and that a player can join a faction by command.
 */
package th.co.torbenix.mcmod.faction_heist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.item.ModItems;

/** J1, J2, J3: the loader constructs ModMain, which registers items, config, commands and subscribers. */
class ModLoadingTest {
    @Test
    void loaderBootsTheModAndTheServerStartLoadsItsConfigs() {
        // The lines are written to the common config file before the loader runs, so the 2 checked
        // next can only come from that file.
        TestHost.boot("[faction]", "maxSafeSlots = 2");
        assertEquals(2, Config.MAX_SAFE_SLOTS.get());
        assertTrue(Files.exists(TestHost.runDir.resolve("config/faction_heist/black_market.json")));
        assertEquals(ModItems.ZONE_TOOL_ITEM.get(),
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("faction_heist", "zone_tool_item")));
        ServerPlayer alice = TestHost.join("Alice", 0);
        assertTrue(TestHost.run(alice, "/faction join trainer").contains("joined the Trainer faction"));
    }
}

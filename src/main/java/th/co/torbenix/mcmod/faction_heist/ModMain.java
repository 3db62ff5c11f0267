/*
 * Wires the mod into the game. The constructor registers network payloads, items, creative tabs
 * and the common config on the mod event bus. It adds command and server-start listeners to the
 * NeoForge game bus, and hands a set of hook classes to Pixelmon's event bus. Commands are built
 * whenever the game fires RegisterCommandsEvent, and the config files in the game's config folder
 * are loaded or created each time a server starts. The key-mapping listener is attached only on
 * the client, so a dedicated server never reaches the client-only ModKeyMappings class.
 */
package th.co.torbenix.mcmod.faction_heist;

import com.pixelmonmod.pixelmon.Pixelmon;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import th.co.torbenix.mcmod.faction_heist.client.ModKeyMappings;
import th.co.torbenix.mcmod.faction_heist.command.AssociationCommand;
import th.co.torbenix.mcmod.faction_heist.command.BlackMarketCommand;
import th.co.torbenix.mcmod.faction_heist.command.DailyCommand;
import th.co.torbenix.mcmod.faction_heist.command.DarkCoinCommand;
import th.co.torbenix.mcmod.faction_heist.command.EventCommand;
import th.co.torbenix.mcmod.faction_heist.command.FactionCommand;
import th.co.torbenix.mcmod.faction_heist.command.FactionHeistCommand;
import th.co.torbenix.mcmod.faction_heist.command.HeistCommand;
import th.co.torbenix.mcmod.faction_heist.command.HqCommand;
import th.co.torbenix.mcmod.faction_heist.command.PromotionCommand;
import th.co.torbenix.mcmod.faction_heist.command.ProtectCommand;
import th.co.torbenix.mcmod.faction_heist.command.SafeSlotCommand;
import th.co.torbenix.mcmod.faction_heist.command.ZoneCommand;
import th.co.torbenix.mcmod.faction_heist.data.BlackMarketCatalog;
import th.co.torbenix.mcmod.faction_heist.data.BlackMarketConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.DailyQuestConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.EventConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.NpcConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.PromotionConfigLoader;
import th.co.torbenix.mcmod.faction_heist.event.DailyHooks;
import th.co.torbenix.mcmod.faction_heist.event.HeistAutoDetect;
import th.co.torbenix.mcmod.faction_heist.event.NpcHeistDetect;
import th.co.torbenix.mcmod.faction_heist.event.QuestEventBridge;
import th.co.torbenix.mcmod.faction_heist.event.RaidLegendaryHooks;
import th.co.torbenix.mcmod.faction_heist.event.SafeZoneBattleBlock;
import th.co.torbenix.mcmod.faction_heist.event.StolenLockHooks;
import th.co.torbenix.mcmod.faction_heist.event.ZoneThrowGate;
import th.co.torbenix.mcmod.faction_heist.item.ModCreativeTabs;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.manager.LegendaryContestEvent;
import th.co.torbenix.mcmod.faction_heist.manager.RaidBossEvent;
import th.co.torbenix.mcmod.faction_heist.networing.ModPayloads;

@Mod(Reference.MODID)
public class ModMain {

    /**
     * Runs once while the mod is constructed. Deferred registers and mod-bus listeners have to be
     * attached here, because the registration events they wait for fire later in startup and would
     * otherwise be missed.
     */
    public ModMain(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(ModPayloads::register);
        // The method reference is created only inside this branch, so a dedicated server never
        // loads registerKeyMappings or ModKeyMappings.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(this::registerKeyMappings);
        }

        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        // Config.SPEC is registered as this mod's COMMON config. Its file values are applied later
        // in loading, so code in this constructor cannot rely on them yet.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // These listeners go on the game bus, not the mod bus, because command registration and
        // server lifecycle events are posted there.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);

        // Class objects are registered rather than instances, so only static handler methods on
        // these classes receive Pixelmon events.
        Pixelmon.EVENT_BUS.register(DailyHooks.class);
        Pixelmon.EVENT_BUS.register(RaidLegendaryHooks.class);
        Pixelmon.EVENT_BUS.register(SafeZoneBattleBlock.class);
        Pixelmon.EVENT_BUS.register(StolenLockHooks.class);
        Pixelmon.EVENT_BUS.register(HeistAutoDetect.class);
        Pixelmon.EVENT_BUS.register(QuestEventBridge.class);
        Pixelmon.EVENT_BUS.register(NpcHeistDetect.class);
        Pixelmon.EVENT_BUS.register(ZoneThrowGate.class);
        Pixelmon.EVENT_BUS.register(RaidBossEvent.class);
        Pixelmon.EVENT_BUS.register(LegendaryContestEvent.class);
    }

    /**
     * Called each time the game builds its command tree, which can happen more than once in one
     * session. Every register call below must therefore be able to run repeatedly against a fresh
     * dispatcher.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        FactionCommand.register(event.getDispatcher());
        ZoneCommand.register(event.getDispatcher());
        HeistCommand.register(event.getDispatcher());
        BlackMarketCommand.register(event.getDispatcher());
        AssociationCommand.register(event.getDispatcher());
        EventCommand.register(event.getDispatcher());
        DarkCoinCommand.register(event.getDispatcher());
        PromotionCommand.register(event.getDispatcher());
        DailyCommand.register(event.getDispatcher());
        SafeSlotCommand.register(event.getDispatcher());
        ProtectCommand.register(event.getDispatcher());
        HqCommand.register(event.getDispatcher());
        // A second, separate root registered by AssociationCommand, in addition to the one added
        // by its register call above.
        AssociationCommand.registerReturnMistake(event.getDispatcher());
        FactionHeistCommand.register(event.getDispatcher());
    }

    /**
     * Fires on each server start, so config edits made while no server is running are picked up
     * the next time one starts. Each loader either reads its file or creates it under the config
     * folder.
     */
    private void onServerStarting(ServerStartingEvent event) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        BlackMarketConfigLoader.loadOrCreate(configDir);
        // Placed directly after the black-market loader, just as the quest index rebuild follows
        // the daily-quest loader. Keep each rebuild next to its loader when reordering these
        // steps.
        BlackMarketCatalog.rebuild();
        DailyQuestConfigLoader.loadOrCreate(configDir);
        QuestEventBridge.rebuildIndex();
        EventConfigLoader.loadOrCreate(configDir);
        NpcConfigLoader.loadOrCreate(configDir);
        PromotionConfigLoader.loadOrCreate(configDir);
    }

    /**
     * Client-only. It is reached only through the listener added in the constructor's client
     * branch.
     */
    @OnlyIn(Dist.CLIENT)
    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.RENDER_ZONE_KEY.get());
    }
}

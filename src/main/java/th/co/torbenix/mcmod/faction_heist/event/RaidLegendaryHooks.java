/*
 * Hands out faction rewards when a flagged raid boss dies and when a flagged legendary is caught.
 * A raid boss death rewards every online player by faction, not only those who fought it. Trainers
 * get reputation and PokeDollars, Rockets get Dark Coins, and other factions get nothing. A
 * legendary capture rewards only the catcher: reputation or infamy by faction, plus money and Dark
 * Coins whatever the faction. The catch is then announced to the whole server.
 */
package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.manager.DarkCoinManager;
import th.co.torbenix.mcmod.faction_heist.manager.ProgressionManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Wires Raid Pokemon death and Legendary capture into the faction rewards system.
 *
 * Raid bosses and event legendaries are recognised by flags in their persistent data;
 * this class only reacts to those marks.
 */
@EventBusSubscriber(modid = "faction_heist")
public class RaidLegendaryHooks {

    @SubscribeEvent
    public static void onPokemonDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof PixelmonEntity pix)) return;
        // The flag is read from the entity's persistent NBT. A missing key reads as false, so
        // unmarked Pixelmon are ignored.
        if (!pix.getPersistentData().getBoolean("faction_heist_raid_boss")) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // This loops over every online player, whatever their distance or part in the fight, so
        // each raid boss death pays everyone once.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            IPlayerData data = PlayerDataProvider.loadData(p);
            if (data.getFaction() == EnumFaction.TRAINER) {
                ProgressionManager.addReputation(p, 30);
                PlayerPartyStorage party = StorageProxy.getPartyNow(p);
                // Money goes into party storage. If the party is not available, the reputation and
                // message are still given but the money is skipped.
                if (party != null) party.add(BigDecimal.valueOf(1000L));
                p.sendSystemMessage(Component.literal("Raid Boss defeated: +30 Reputation, +1000 PokeDollars.")
                        .withStyle(ChatFormatting.GREEN));
            } else if (data.getFaction() == EnumFaction.ROCKET) {
                DarkCoinManager.award(p, 10L);
                p.sendSystemMessage(Component.literal("Raid Boss defeated: +10 Dark Coins.")
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public static void onLegendaryCapture(CaptureEvent.SuccessfulCapture event) {
        if (event.getPokemon() == null) return;
        // Here the flag is read from the Pokemon's own persistent data, not from an entity, so it
        // must be set on the Pokemon itself.
        if (!event.getPokemon().getPersistentData().getBoolean("faction_heist_legendary")) return;

        ServerPlayer catcher = event.getPlayer();
        if (catcher == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The server is needed for the broadcast, but if it is missing the method returns before
        // any reward is paid.
        if (server == null) return;

        IPlayerData data = PlayerDataProvider.loadData(catcher);
        if (data.getFaction() == EnumFaction.TRAINER) {
            ProgressionManager.addReputation(catcher, 200);
        } else if (data.getFaction() == EnumFaction.ROCKET) {
            ProgressionManager.addInfamy(catcher, 200);
        }

        // These rewards apply to every faction: 5000 PokeDollars when the party is available, and
        // 50 Dark Coins.
        PlayerPartyStorage party = StorageProxy.getPartyNow(catcher);
        if (party != null) party.add(BigDecimal.valueOf(5000L));
        DarkCoinManager.award(catcher, 50L);

        Component msg = Component.literal("[Event] "
                        + catcher.getName().getString()
                        + " caught the Legendary "
                        + event.getPokemon().getSpecies().getName()
                        + "!")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
        // The same message object is sent to each online player, including the catcher.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(msg);
    }
}

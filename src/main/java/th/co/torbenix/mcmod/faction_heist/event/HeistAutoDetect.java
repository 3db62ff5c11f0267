package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/**
 * Watches every Pixelmon battle start. If the matchup is Rocket vs Trainer
 * with both inside a PVP zone, the battle is tagged as a heist and the
 * Rocket cooldown is applied.
 *
 * The outcome is resolved in {@link #onBattleEnd(BattleEndEvent)}, which
 * hands the tagged battle to {@link HeistManager#handleHeistEnd}.
 */
public class HeistAutoDetect {

    /**
     * Team one is assumed to be the Rocket and team two the Trainer. A Trainer who starts the
     * battle from team one fails the faction checks, so the battle stays normal.
     */
    @SubscribeEvent
    public static void onBattleStart(BattleStartedEvent.Post event) {
        // Single-player 1v1 only.
        BattleParticipant[] teamOne = event.getTeamOne();
        BattleParticipant[] teamTwo = event.getTeamTwo();
        // Both sides must be exactly one participant, and both must be players.
        if (teamOne.length != 1 || teamTwo.length != 1) return;
        if (!(teamOne[0] instanceof PlayerParticipant rocketParticipant)) return;
        if (!(teamTwo[0] instanceof PlayerParticipant targetParticipant)) return;

        ServerPlayer rocket = rocketParticipant.player;
        ServerPlayer target = targetParticipant.player;
        if (rocket == null || target == null) return;
        // Guards against a player listed on both sides.
        if (rocket.getUUID().equals(target.getUUID())) return;

        IPlayerData rocketData = PlayerDataProvider.loadData(rocket);
        IPlayerData targetData = PlayerDataProvider.loadData(target);
        if (rocketData.getFaction() != EnumFaction.ROCKET) return;
        if (targetData.getFaction() != EnumFaction.TRAINER) return;

        // Both must be in a PVP zone for this to qualify as a heist.
        Zone rocketZone = ZoneManager.inZone(rocket);
        Zone targetZone = ZoneManager.inZone(target);
        if (rocketZone == null || rocketZone.getType() != ZoneType.PVP) return;
        if (targetZone == null || targetZone.getType() != ZoneType.PVP) return;

        // Cooldown gate. On cooldown -> this is a normal battle.
        if (HeistManager.remainingCooldownTicks(rocket) > 0) {
            rocket.sendSystemMessage(Component.literal(
                    "Heist on cooldown - this battle will not steal pokemon."
            ).withStyle(ChatFormatting.YELLOW));
            return;
        }

        // A Rocket who is currently escaping only gets a normal battle.
        if (EscapeManager.isEscaping(rocket.getUUID())) return;

        // Don't start a second heist for a player who is already in one.
        if (HeistManager.isInActiveHeist(rocket.getUUID())
                || HeistManager.isInActiveHeist(target.getUUID())) {
            return;
        }

        // Don't burn the Rocket's heist if the target has nothing stealable -
        // let it go through as a normal battle.
        PlayerPartyStorage targetParty = StorageProxy.getPartyNow(target);
        // If the target's party is not available now, the battle stays normal and no cooldown is
        // spent.
        if (targetParty == null) return;
        if (!HeistManager.targetHasStealablePokemon(targetParty, targetData)) {
            rocket.sendSystemMessage(Component.literal(
                    "Target has only safe-slot pokemon - normal battle only."
            ).withStyle(ChatFormatting.YELLOW));
            return;
        }

        // Tag this Pixelmon battleId so onBattleEnd can identify it as a heist.
        int battleIndex = event.getBattleController().battleIndex;
        // Keyed by battleIndex, so onBattleEnd can find it. Only tagged battles reach
        // handleHeistEnd.
        HeistManager.tagAsHeist(battleIndex, rocket.getUUID(), target.getUUID());

        // Apply the cooldown now, whatever the outcome of the battle.
        HeistManager.applyCooldown(rocket);

        rocket.sendSystemMessage(Component.literal(
                "Heist initiated against " + target.getName().getString() + "!"
        ).withStyle(ChatFormatting.GOLD));
        target.sendSystemMessage(Component.literal(
                rocket.getName().getString() + " is heisting you!"
        ).withStyle(ChatFormatting.RED));
    }

    @SubscribeEvent
    public static void onBattleEnd(BattleEndEvent event) {
        int battleIndex = event.getBattleController().battleIndex;
        // The tag is popped, which removes it, so each tagged battle is resolved at most once,
        // even if the end event repeats.
        HeistManager.HeistTag tag = HeistManager.popHeistTag(battleIndex);
        if (tag == null) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerPlayer rocket = server.getPlayerList().getPlayer(tag.rocketUuid);
        ServerPlayer target = server.getPlayerList().getPlayer(tag.targetUuid);
        // If either player has gone offline, the tag has already been removed and the outcome is
        // dropped without being handled.
        if (rocket == null || target == null) return;

        HeistManager.handleHeistEnd(rocket, target, event);
    }

}

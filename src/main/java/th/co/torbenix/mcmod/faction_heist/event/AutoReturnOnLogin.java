package th.co.torbenix.mcmod.faction_heist.event;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.PendingReturnManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

@EventBusSubscriber(modid = "faction_heist")
public class AutoReturnOnLogin {

    /**
     * On login, cleans up stolen flags left on pokemon in the player's party
     * and tells the player about cases that were auto-resolved by a server
     * restart.
     *
     * A flagged pokemon whose case is already resolved (log no longer STOLEN)
     * is sent to its original owner's PC when that owner is online and is
     * someone else; otherwise only the stolen flag is cleared. Pokemon in an
     * active escape, without a log, or whose log is still STOLEN are left alone.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Cleanup runs before notifying so party changes happen before the restart notices are
        // sent.
        cleanupOrphans(player);
        notifyAutoReturnedLogs(player);
    }

    private static void cleanupOrphans(ServerPlayer player) {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party == null) return;

        Pokemon[] all = party.getAll();
        for (int i = 0; i < all.length; i++) {
            Pokemon p = all[i];
            if (p == null) continue;
            CompoundTag pData = p.getPersistentData();
            if (!pData.getBoolean("faction_heist_stolen")) continue;

            // Active escape (pokemon UUID matches an EscapeState) means the
            // escape is still running; let EscapeManager handle it.
            UUID stolenUuid = p.getUUID();
            boolean activeEscape = false;
            // Linear scan over all escapes and, below, all logs for every flagged party slot.
            for (EscapeManager.EscapeState state : EscapeManager.all()) {
                if (state.stolenPokemonUuid != null && state.stolenPokemonUuid.equals(stolenUuid)) {
                    activeEscape = true;
                    break;
                }
            }
            if (activeEscape) continue;

            // The newest log for this pokemon is its current case.
            StolenLog log = null;
            for (StolenLog l : RecoveryManager.all()) {
                if (l.pokemonUuid != null && l.pokemonUuid.equals(stolenUuid)) {
                    log = l;
                }
            }
            // Only cases that are already resolved get cleaned up here.
            if (log == null || log.status == StolenLog.Status.STOLEN) continue;

            UUID originalOwner = pData.hasUUID("faction_heist_original_owner")
                    ? pData.getUUID("faction_heist_original_owner") : null;
            MinecraftServer server = player.getServer();
            ServerPlayer owner = (server != null && originalOwner != null)
                    ? server.getPlayerList().getPlayer(originalOwner) : null;

            // Return to the owner only when they are online and not the player logging in; a PC
            // can only be fetched for an online owner here.
            if (owner != null && !owner.getUUID().equals(player.getUUID())) {
                final int slotIdx = i;
                // Removal from the party goes through the stolen bypass so the heist guard does
                // not block moving a flagged pokemon out.
                HeistManager.runWithStolenBypass(() ->
                        party.set(new StoragePosition(-1, slotIdx), null));
                // Flag is cleared before adding to the owner's PC so the pokemon does not arrive
                // still marked stolen.
                clearStolenFlag(p);
                PCStorage ownerPC = StorageProxy.getPCForPlayerNow(owner);
                // If the owner's PC is unavailable or full the pokemon waits in the pending return
                // queue for the owner's next login.
                if (ownerPC == null || !ownerPC.add(p)) PendingReturnManager.add(p);

                player.sendSystemMessage(Component.literal(
                        "[Auto-Return] " + p.getSpecies().getName()
                        + " was returned to its rightful owner.")
                        .withStyle(ChatFormatting.YELLOW));
                owner.sendSystemMessage(Component.literal(
                        "[Auto-Return] Your " + p.getSpecies().getName()
                        + " has been returned to your PC.")
                        .withStyle(ChatFormatting.GREEN));
            } else {
                // Owner offline or resolves to the current player — leave in
                // current party but clear the stolen flag so the pokemon isn't
                // perpetually flagged.
                clearStolenFlag(p);
            }
        }
    }

    /**
     * Tells the owning player about cases that were auto-resolved due to a
     * server restart. The log's {@code recoveryResult} is then set to
     * "auto-return-notified" so the notice fires at most once.
     */
    private static void notifyAutoReturnedLogs(ServerPlayer player) {
        for (StolenLog log : RecoveryManager.all()) {
            if (!"auto-return-server-restart".equals(log.recoveryResult)) continue;
            if (log.ownerUuid == null || !log.ownerUuid.equals(player.getUUID())) continue;
            player.sendSystemMessage(Component.literal(
                    "[Auto-Return] Stolen pokemon case #" + log.logId
                    + " was auto-resolved due to server restart. If your "
                    + log.pokemonSpecies + " is missing, contact an admin.")
                    .withStyle(ChatFormatting.YELLOW));
            // Changing the marker means the first check above no longer matches, so each log is
            // announced only once.
            log.recoveryResult = "auto-return-notified";
        }
    }

    /**
     * Removes all three heist keys; leaving any behind would keep partial stolen metadata on the
     * pokemon.
     */
    private static void clearStolenFlag(Pokemon p) {
        p.getPersistentData().remove("faction_heist_stolen");
        p.getPersistentData().remove("faction_heist_original_owner");
        p.getPersistentData().remove("faction_heist_stolen_at");
    }
}

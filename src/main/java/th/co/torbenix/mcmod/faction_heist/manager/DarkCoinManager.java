package th.co.torbenix.mcmod.faction_heist.manager;

import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Dark Coin lifecycle. Faction-gated: only Rocket members can earn Dark Coins.
 *
 * Balance is sourced from {@link IPlayerData#getDarkCoins()}.
 */
public class DarkCoinManager {

    public static long balance(ServerPlayer player) {
        return PlayerDataProvider.loadData(player).getDarkCoins();
    }

    /** Awards Dark Coins. No-op for non-Rocket players or non-positive amounts. */
    public static void award(ServerPlayer player, long amount) {
        // Amounts of zero or less are dropped silently.
        if (amount <= 0) return;
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() != EnumFaction.ROCKET) return;
        PlayerDataProvider.modifyData(player, d -> d.setDarkCoins(d.getDarkCoins() + amount));
    }

    /**
     * Attempts to deduct Dark Coins. Returns true when the player could afford the cost
     * (and the deduction has been applied), false otherwise.
     */
    public static boolean spend(ServerPlayer player, long amount) {
        // Zero or negative costs are refused rather than treated as free.
        if (amount <= 0) return false;
        long have = balance(player);
        // The balance is read, then written in a separate step; the subtraction reuses the stored
        // value, so the balance stays at zero or above only if nothing else changes it between the
        // two steps.
        if (have < amount) return false;
        PlayerDataProvider.modifyData(player, d -> d.setDarkCoins(d.getDarkCoins() - amount));
        return true;
    }
}

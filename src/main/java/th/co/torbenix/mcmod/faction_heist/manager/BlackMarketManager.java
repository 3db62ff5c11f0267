/*
 * Runs a rank-gated Rocket shop: open builds the player's current stock and sends it to the
 * client, and tryPurchase rebuilds the same stock to check and fill a purchase by index. Both get
 * their stock from rotatedStockFor, whose fixed seeding keeps the list order stable within a
 * rotation bucket while config and catalog stay the same, so an index sent by open names the same
 * item at purchase time. Daily purchase counts and last purchase ticks live in static maps shared
 * by all players. rolloverIfNeeded runs before counts are read so that a new day clears them.
 * Payment goes through DarkCoinManager, and delivery gives an item stack, runs commands, or both.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.BlackMarketCatalog;
import th.co.torbenix.mcmod.faction_heist.data.MarketItem;
import th.co.torbenix.mcmod.faction_heist.networing.OpenBlackMarketPayload;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * Black Market. Rocket-faction purchase menu gated by rank-tier.
 * <p>
 * Visibility: a Rocket member sees every tier up to and including the tier of
 * their rank — {@link Tier#COMMON} for Rookies, {@link Tier#RARE} for Agents,
 * {@link Tier#EPIC} for Admins and {@link Tier#LEGENDARY} for the Boss.
 * Stock per tier is chosen per rotation period from {@link BlackMarketCatalog}.
 */
public class BlackMarketManager {

    /**
     * Declared lowest to highest, because rotatedStockFor compares ordinals to decide which tiers
     * a rank may see.
     */
    public enum Tier { COMMON, RARE, EPIC, LEGENDARY }

    /** Per-player per-day purchase counts. Keyed by stock index. */
    private static final Map<UUID, Map<Integer, Integer>> PURCHASES_TODAY = new HashMap<>();
    /** Per-player server-tick of the most recent purchase attempt that passed the cooldown. */
    private static final Map<UUID, Long> LAST_PURCHASE_TICK = new HashMap<>();
    /**
     * Set when the class loads. It is compared only by rolloverIfNeeded to detect a day change.
     */
    private static long lastResetEpochDay = currentEpochDay();

    public static Tier tierForRank(EnumRank.RocketRank rank) {
        return switch (rank) {
            case ROOKIE -> Tier.COMMON;
            case AGENT -> Tier.RARE;
            case ADMIN -> Tier.EPIC;
            case BOSS -> Tier.LEGENDARY;
        };
    }

    /**
     * Stock rotation. Rotation bucket = {@code epochDay / rotationDays}; each tier's
     * catalog is shuffled with a seed derived from the bucket and the tier.
     */
    public static List<MarketItem> rotatedStockFor(Tier maxTier) {
        long rotationDays = Config.BLACK_MARKET_ROTATION_DAYS.get();
        // Math.max keeps a zero or negative config from dividing by zero. For example, epoch day
        // 20000 with 3 rotation days gives bucket 6666.
        long rotation = currentEpochDay() / Math.max(1L, rotationDays);
        int per = Config.BLACK_MARKET_STOCK_PER_TIER.get();
        List<MarketItem> result = new ArrayList<>();
        for (Tier t : Tier.values()) {
            // Tiers come in ascending order, so the loop can stop at the first tier above the
            // rank's limit.
            if (t.ordinal() > maxTier.ordinal()) break;
            // A copy is shuffled so the shared catalog list is never reordered. A tier with no
            // catalog entry adds nothing.
            List<MarketItem> tierItems = new ArrayList<>(BlackMarketCatalog.BY_TIER.getOrDefault(t, List.of()));
            // The seed depends only on bucket and tier, so each call in the same bucket gives the
            // same order. For example, bucket 6666 and RARE (ordinal 1) give seed 206647.
            Random rng = new Random(rotation * 31L + t.ordinal());
            Collections.shuffle(tierItems, rng);
            // A tier with fewer items than the per-tier setting contributes all of its items.
            int take = Math.min(per, tierItems.size());
            for (int i = 0; i < take; i++) result.add(tierItems.get(i));
        }
        return result;
    }

    public static void open(ServerPlayer player) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() != EnumFaction.ROCKET) {
            player.sendSystemMessage(Component.literal("Black Market is for Rocket members only."));
            return;
        }
        // Hard-gate against opening the market while escaping.
        if (EscapeManager.isEscaping(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Cannot open Black Market during escape."));
            return;
        }
        rolloverIfNeeded();
        Tier maxTier = tierForRank(data.getRocketRank());
        List<MarketItem> stock = rotatedStockFor(maxTier);

        List<OpenBlackMarketPayload.Entry> entries = new ArrayList<>(stock.size());
        // Purchase counts are keyed by position in the combined stock list, so the client's entry
        // index and tryPurchase's index must match.
        Map<Integer, Integer> dayMap = PURCHASES_TODAY.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        for (int i = 0; i < stock.size(); i++) {
            MarketItem mi = stock.get(i);
            int boughtToday = dayMap.getOrDefault(i, 0);
            // Remaining is clamped at zero. A limit of 3 with 1 bought shows 2.
            entries.add(new OpenBlackMarketPayload.Entry(
                    i,
                    mi.tier.ordinal(),
                    mi.displayName,
                    mi.description,
                    mi.price,
                    Math.max(0, mi.dailyLimit - boughtToday)
            ));
        }
        long balance = data.getDarkCoins();
        PacketDistributor.sendToPlayer(player, new OpenBlackMarketPayload(balance, entries));
    }

    public static boolean tryPurchase(ServerPlayer player, int index) {
        IPlayerData data = PlayerDataProvider.loadData(player);
        if (data.getFaction() != EnumFaction.ROCKET) return false;
        if (EscapeManager.isEscaping(player.getUUID())) return false;
        // Per-player cooldown between purchase attempts.
        long now = player.serverLevel().getGameTime();
        Long lastTick = LAST_PURCHASE_TICK.get(player.getUUID());
        long cooldownTicks = Config.PURCHASE_LAG_COOLDOWN_TICKS.get();
        // A first purchase has no recorded tick and passes. With a cooldown of 20, a last tick of
        // 100 and now 110, the purchase is refused.
        if (lastTick != null && (now - lastTick) < cooldownTicks) {
            player.sendSystemMessage(Component.literal("Slow down. Wait a moment before purchasing again."));
            return false;
        }
        // The tick is recorded before the stock, limit and balance checks, so an attempt that
        // later fails still restarts the cooldown.
        LAST_PURCHASE_TICK.put(player.getUUID(), now);
        rolloverIfNeeded();
        Tier maxTier = tierForRank(data.getRocketRank());
        List<MarketItem> stock = rotatedStockFor(maxTier);
        // Guards against an index from the client that is past the stock this rank sees now.
        if (index < 0 || index >= stock.size()) return false;
        MarketItem mi = stock.get(index);
        Map<Integer, Integer> dayMap = PURCHASES_TODAY.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        int boughtToday = dayMap.getOrDefault(index, 0);
        if (boughtToday >= mi.dailyLimit) {
            player.sendSystemMessage(Component.literal("Daily limit reached for " + mi.displayName + "."));
            return false;
        }
        // Rank discount, computed from the player's current standing at purchase time.
        int discount = ProgressionManager.repBonusPercent(player);
        // Integer division truncates: price 250 with a 10% discount gives 250 - 25 = 225. The
        // floor of 1 matters because spend rejects amounts of zero or less. A 100% discount still
        // charges 1 coin.
        long discountedPrice = Math.max(1L, mi.price - (mi.price * discount / 100L));
        if (!DarkCoinManager.spend(player, discountedPrice)) {
            player.sendSystemMessage(Component.literal("Not enough Dark Coins."));
            return false;
        }
        // The count is raised only after coins are taken, so a failed payment uses none of the
        // daily limit.
        dayMap.put(index, boughtToday + 1);
        // Deliver the item stack (if any), then run any configured purchase commands.
        ItemStack stack = mi.newStack();
        if (stack != null && !stack.isEmpty()) {
            // When the inventory cannot hold the stack, it is dropped at the player instead.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        if (mi.purchaseCommands != null && !mi.purchaseCommands.isEmpty()) {
            MinecraftServer server = player.getServer();
            if (server != null) {
                Commands commands = server.getCommands();
                // Commands run from the server source at permission level 4 with their output
                // hidden.
                CommandSourceStack source = server.createCommandSourceStack()
                    .withPermission(4).withSuppressedOutput();
                for (String raw : mi.purchaseCommands) {
                    // {player} becomes the buyer's name, and a leading slash is removed.
                    String cmd = raw.replace("{player}", player.getName().getString());
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    // Each command has its own try, so one failure is logged without stopping the
                    // rest or undoing the payment.
                    try {
                        commands.performPrefixedCommand(source, cmd);
                    } catch (Exception ex) {
                        Utils.LOGGER.warn(
                            "BlackMarket purchase command failed: {} ({})", cmd, ex.getMessage());
                    }
                }
            }
        }
        String suffix = discount > 0 ? " (rank discount " + discount + "%)" : "";
        player.sendSystemMessage(Component.literal(
                "Purchased " + mi.displayName + " for " + discountedPrice + " Dark Coins" + suffix + "."));
        return true;
    }

    private static long currentEpochDay() {
        // Whole days since the Unix epoch in UTC, at 86,400,000 ms per day.
        return System.currentTimeMillis() / 86_400_000L;
    }

    private static void rolloverIfNeeded() {
        long today = currentEpochDay();
        // Clears every player's counts at once. This runs only when open or tryPurchase is called,
        // not on a timer.
        if (today != lastResetEpochDay) {
            PURCHASES_TODAY.clear();
            lastResetEpochDay = today;
        }
    }
}

/*
 * Runs one timed bank raid at a time, keeping its state in static fields. `start` records the
 * window in overworld game time. Each later `tick` pays every online Rocket member the configured
 * amount of Dark Coins once per 100-tick interval, until the end tick is reached and `stop`
 * broadcasts the end. No payout is made at the start or at the stop.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

public class HeistBankRaidEvent {
	public static final long REWARD_INTERVAL_TICKS = 100L;

	public static long defaultDurationTicks() { return Config.BANK_RAID_DURATION_SECONDS.get() * 20L; }
	public static long darkCoinPerInterval() { return Config.BANK_RAID_DARK_COINS_PER_INTERVAL.get(); }

	private static boolean active = false;
	private static long startTick = 0L;
	private static long endTick = 0L;
	private static long lastRewardTick = 0L;

	public static boolean isActive() {
		return active;
	}

	public static long remainingTicks(long now) {
		return active ? Math.max(0, endTick - now) : 0;
	}

	public static boolean start(MinecraftServer server) {
		if (active || server == null) {
			return false;
		}
		active = true;
		startTick = server.overworld().getGameTime();
		endTick = startTick + defaultDurationTicks();
		lastRewardTick = startTick;
		broadcast(server, Component.literal("=== Heist Bank Raid started! Rocket members earn Dark Coins. ===")
				.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
		return true;
	}

	public static void stop(MinecraftServer server) {
		if (!active || server == null) {
			return;
		}
		active = false;
		broadcast(server, Component.literal("Heist Bank Raid ended.").withStyle(ChatFormatting.DARK_RED));
	}

	public static void tick(MinecraftServer server) {
		if (!active || server == null) {
			return;
		}

		long now = server.overworld().getGameTime();
		// The end check comes before the payout, so no coins are paid on the ending tick.
		if (now >= endTick) {
			stop(server);
			return;
		}
		// Payouts are 100 ticks apart, counted from the last payout. If `tick` runs on every game
		// tick during a 600-second raid (12000 ticks), payouts fall at start+100 through
		// start+11900, which makes 119 in all.
		if (now - lastRewardTick < REWARD_INTERVAL_TICKS) {
			return;
		}
		lastRewardTick = now;

		for (ServerPlayer p: server.getPlayerList().getPlayers()) {
			// Faction is read when each payout happens, so a player who joins Rocket partway
			// through the raid is paid from then on.
			IPlayerData data = PlayerDataProvider.loadData(p);
			if (data.getFaction() != EnumFaction.ROCKET) {
				continue;
			}
			DarkCoinManager.award(p, darkCoinPerInterval());
		}
	}

	private static void broadcast(MinecraftServer server, Component msg) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			p.sendSystemMessage(msg);
		}
	}
}

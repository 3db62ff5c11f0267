/*
 * Runs one timed faction war at a time. All state lives in static fields that `start` sets and
 * `tick` advances. Each `tick` call checks the overworld game time: once the end is reached it
 * calls `stop`, and otherwise, every 20 ticks, each online Trainer or Rocket player standing in a
 * PVP zone adds one point to their faction. `stop` broadcasts the score to all online players and
 * rewards the winning faction's online members; a draw rewards nobody.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.player.IPlayerData;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

public class FactionWarEvent {
	public static final int POINT_TICK_INTERVAL = 20;
	public static final int POINTS_PER_INTERVAL = 1;

	/**
	 * The config value is in seconds and a game tick is a twentieth of a second, so 300 seconds
	 * becomes 6000 ticks.
	 */
	public static long defaultDurationTicks() {
		return Config.FACTION_WAR_DURATION_SECONDS.get() * 20L;
	}

	/**
	 * These fields are shared by every caller. The points are not cleared by `stop`, so the
	 * getters keep reporting the last war's score until the next `start`.
	 */
	private static boolean active = false;
	private static long startTick = 0L;
	private static long endTick = 0L;
	private static long lastPointTick = 0L;
	private static int trainerPoints = 0;
	private static int rocketPoints = 0;

	public static boolean isActive() {
		return active;
	}

	public static int getTrainerPoints() {
		return trainerPoints;
	}

	public static int getRocketPoints() {
		return rocketPoints;
	}

	/**
	 * Returns 0 when no war is running, and never goes below zero after the end tick has passed.
	 */
	public static long remainingTicks(long now) {
		return active ? Math.max(0, endTick - now) : 0;
	}

	public static boolean start(MinecraftServer server) {
		if (active) {
			return false;
		}
		if (server == null) {
			return false;
		}

		// The war window is measured in overworld game time. Setting `lastPointTick` to the start
		// tick means the first scoring happens 20 ticks after the start.
		active = true;
		startTick = server.overworld().getGameTime();
		endTick = startTick + defaultDurationTicks();
		lastPointTick = startTick;
		trainerPoints = 0;
		rocketPoints = 0;

		broadcast(server, Component.literal("=== Faction War has started! Capture PvP zones to score points ===")
				.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		return true;
	}

	public static void stop(MinecraftServer server) {
		if (!active || server == null) {
			return;
		}

		// The flag is cleared before scoring and rewards, so any later `tick` or `stop` call
		// returns at once.
		active = false;

		// Equal scores, including 0 to 0, give NONE and count as a draw.
		EnumFaction winner = trainerPoints == rocketPoints
				? EnumFaction.NONE
				: (trainerPoints > rocketPoints ? EnumFaction.TRAINER : EnumFaction.ROCKET);

		Component result;
		if (winner == EnumFaction.NONE) {
			result = Component.literal("Faction War ended in a draw. T:" + trainerPoints + " R:" + rocketPoints)
					.withStyle(ChatFormatting.YELLOW);
		} else {
			result = Component.literal("Faction War winner: " + winner.getName() + ". T:" + trainerPoints + " R:" + rocketPoints)
					.withStyle(winner == EnumFaction.TRAINER ? ChatFormatting.GREEN : ChatFormatting.RED);
		}
		broadcast(server, result);

		if (winner != EnumFaction.NONE) {
			payRewards(server, winner);
		}
	}

	public static void tick(MinecraftServer server) {
		if (!active || server == null) {
			return;
		}

		long now = server.overworld().getGameTime();
		// The end check runs before scoring, so a tick that reaches `endTick` ends the war without
		// adding points for that interval.
		if (now >= endTick) {
			stop(server);
			return;
		}
		// The interval is counted from the last tick that scored, not from fixed steps after the
		// start. If `tick` runs at 1020 and then next at 1045, the next scoring is due at 1065.
		if (now - lastPointTick < POINT_TICK_INTERVAL) {
			return;
		}
		lastPointTick = now;

		int trainerInside = 0;
		int rocketInside = 0;

		// With three Trainers and one Rocket member inside PVP zones, the score goes T+3 and R+1.
		// Players with faction NONE, and players outside any zone or inside a non-PVP zone, are
		// not counted.
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			Zone zone = ZoneManager.inZone(p);
			if (zone == null || zone.getType() != ZoneType.PVP) {
				continue;
			}
			IPlayerData data = PlayerDataProvider.loadData(p);
			if (data.getFaction() == EnumFaction.TRAINER) {
				trainerInside++;
			}	
			else if (data.getFaction() == EnumFaction.ROCKET) {
				rocketInside++;
			}
		}
		trainerPoints += trainerInside * POINTS_PER_INTERVAL;
		rocketPoints += rocketInside * POINTS_PER_INTERVAL;
	}

	private static void payRewards(MinecraftServer server, EnumFaction winner) {
		// Only players online when the war ends are rewarded, and they are matched by their
		// current faction, whatever it was during the war.
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			IPlayerData data = PlayerDataProvider.loadData(p);
			if (data.getFaction() != winner) {
				continue;
			}
			if (winner == EnumFaction.TRAINER) {
				ProgressionManager.addReputation(p, 100);
				PlayerPartyStorage party = StorageProxy.getPartyNow(p);
				// The money reward is skipped if the party storage is not loaded, and the message
				// then leaves it out.
				if (party != null) {
					party.add(BigDecimal.valueOf(2000));
				}
				p.sendSystemMessage(Component.literal("Faction War reward: +100 Reputation" + (party != null ? ", +2000 PokeDollars." : ".")).withStyle(ChatFormatting.GREEN));
			} else if (winner == EnumFaction.ROCKET) {
				ProgressionManager.addInfamy(p, 50);
				DarkCoinManager.award(p, 30);
				p.sendSystemMessage(Component.literal("Faction War reward: +50 Infamy, +30 Dark Coins.").withStyle(ChatFormatting.RED));
			}
		}
	}

	private static void broadcast(MinecraftServer server, Component msg) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			p.sendSystemMessage(msg);
		}
	}
}

/*
 * Admin and Rocket commands over named headquarters locations that HqRoomManager stores. set saves
 * the caller's exact position and facing under a room name, list prints every known room with its
 * stored block position, and teleport moves a Rocket to a saved room. Every handler first passes
 * through disabled, which reads the feature flag on each call. Room names from input are
 * lower-cased before any lookup, so set and teleport agree on the key whatever case the player
 * types.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.manager.EscapeManager;
import th.co.torbenix.mcmod.faction_heist.manager.HeistManager;
import th.co.torbenix.mcmod.faction_heist.manager.HqRoomManager;
import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;
import th.co.torbenix.mcmod.faction_heist.util.EnumFaction;

/**
 * Registers /hq. Admins (permission level 2) store a room's location with /hq set &lt;room&gt;;
 * Rocket members teleport to a stored room with /hq &lt;room&gt;.
 */
public class HqCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The room argument sits beside the set and list literals; Brigadier prefers a matching
        // literal, so /hq list lists rather than looking up a room named list.
        dispatcher.register(Commands.literal("hq")
            .then(Commands.literal("set")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("room", StringArgumentType.word())
                    .executes(HqCommand::set)))
            .then(Commands.literal("list")
                .executes(HqCommand::list))
            .then(Commands.argument("room", StringArgumentType.word())
                .executes(HqCommand::teleport)));
    }

    /**
     * The feature flag is checked first for every subcommand; it sends the refusal itself.
     */
    private static boolean disabled(CommandContext<CommandSourceStack> ctx) {
        // Read on every call, so changing the config value takes effect without registering the
        // command again.
        if (Config.FEATURE_HQ_ROOMS_ENABLED.get()) return false;
        ctx.getSource().sendFailure(Component.literal("HQ rooms are disabled."));
        return true;
    }

    /**
     * HqRoomManager.set ignores unknown names silently, so the name is checked here to tell the
     * admin.
     */
    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (disabled(ctx)) return 0;
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Lower-cased before both the ROOMS check and the store, so /hq set Lab and /hq set lab
        // name the same room.
        String room = StringArgumentType.getString(ctx, "room").toLowerCase();
        if (!HqRoomManager.ROOMS.contains(room)) {
            ctx.getSource().sendFailure(Component.literal("Unknown room. Rooms: " + String.join(", ", new TreeSet<>(HqRoomManager.ROOMS)))
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        // Position and facing are stored together with the level, so teleport can restore the view
        // direction as well as the place.
        HqRoomManager.set(room, player.serverLevel(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        ctx.getSource().sendSuccess(() -> Component.literal("HQ room '" + room + "' set to your position.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        if (disabled(ctx)) return 0;
        StringBuilder sb = new StringBuilder("HQ rooms:");
        // Sorted, because ROOMS is a Set.of with no fixed order.
        for (String room : new TreeSet<>(HqRoomManager.ROOMS)) {
            HqRoomManager.RoomLoc loc = HqRoomManager.get(room);
            // Math.floor turns the stored doubles into block coordinates; a plain int cast would
            // round toward zero, so x = -3.7 prints -4 here instead of -3.
            sb.append("\n- ").append(room).append(": ").append(loc == null ? "not set"
                : loc.dimension + " " + (int) Math.floor(loc.x) + " " + (int) Math.floor(loc.y) + " " + (int) Math.floor(loc.z));
        }
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * Refused during a heist or escape with the same test HeistAntiCheat uses for teleports. The
     * room's dimension is found among the loaded levels by its id.
     */
    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (disabled(ctx)) return 0;
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String room = StringArgumentType.getString(ctx, "room").toLowerCase();
        // The faction is checked before the heist state, so a non-Rocket caller always gets the
        // faction message.
        if (PlayerDataProvider.loadData(player).getFaction() != EnumFaction.ROCKET) {
            ctx.getSource().sendFailure(Component.literal("HQ rooms are for Rocket members only.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (HeistManager.isInActiveHeist(player.getUUID()) || EscapeManager.isEscaping(player.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("Cannot teleport during a heist or escape.").withStyle(ChatFormatting.RED));
            return 0;
        }
        HqRoomManager.RoomLoc loc = HqRoomManager.get(room);
        // level stays null when the room was never set or when no loaded level has the stored
        // dimension id; both cases end in the same not-set reply.
        ServerLevel level = null;
        if (loc != null) {
            for (ServerLevel l : player.getServer().getAllLevels()) {
                if (l.dimension().location().toString().equals(loc.dimension)) level = l;
            }
        }
        if (level == null) {
            ctx.getSource().sendFailure(Component.literal("HQ room '" + room + "' is not set.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The saved yaw and pitch are passed along, so the player faces the direction the admin
        // faced when the room was set.
        player.teleportTo(level, loc.x, loc.y, loc.z, loc.yaw, loc.pitch);
        ctx.getSource().sendSuccess(() -> Component.literal("Teleported to the " + room + " room.").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
}

/*
 * Operator commands that turn a corner selection into named zones and give out the tool used to
 * mark the corners. create reads the caller's ZoneSelection, checks it against the configured
 * minimum corner count, builds a Zone in the caller's current dimension and hands it to
 * ZoneManager. remove and list only go through ZoneManager's lookups. The selection and the zone
 * store are shared with the zone tool, so corners marked with the tool become the outline of the
 * zone.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.item.ModItems;
import th.co.torbenix.mcmod.faction_heist.zone.Zone;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneManager;
import th.co.torbenix.mcmod.faction_heist.zone.ZonePoints;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneSelection;
import th.co.torbenix.mcmod.faction_heist.zone.ZoneType;

/**
 * Registers /zone (create, remove, list) and /zonetool give, both at permission level 2. Zones
 * are built from the corners the caller marked with the zone tool.
 */
public class ZoneCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // requires on the root literal hides the whole tree from sources below level 2, so none of
        // the handlers repeat the check.
        dispatcher.register(Commands.literal("zone")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                    .then(Commands.argument("type", StringArgumentType.word())
                        .executes(ZoneCommand::create))))
            .then(Commands.literal("remove")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(ZoneCommand::remove)))
            .then(Commands.literal("list")
                .executes(ZoneCommand::list)));
        // A second root: give without a player targets the caller, and give with a player runs the
        // same handler with that player.
        dispatcher.register(Commands.literal("zonetool")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("give")
                .executes(ctx -> give(ctx, ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> give(ctx, EntityArgument.getPlayer(ctx, "player"))))));
    }

    /**
     * Creates a zone from the caller's selection in the caller's dimension. The selection is
     * cleared only once ZoneManager has accepted the zone, so a refused name keeps the corners.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        ZoneType type;
        try {
            // Upper-cased, so safe and SAFE both match; valueOf throws IllegalArgumentException
            // for any other word, which becomes the failure reply.
            type = ZoneType.valueOf(StringArgumentType.getString(ctx, "type").toUpperCase());
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.literal("Unknown zone type. Use NONE, SAFE, PVP or OUTLAW.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ZonePoints points = ZoneSelection.get(player);
        // Example: with a minimum of 3 and two marked corners, the reply asks for at least 3 and
        // reports that the player has 2, and nothing is created.
        int min = Config.ZONE_MIN_POINTS.get();
        if (points.getPointCount() < min) {
            ctx.getSource().sendFailure(Component.literal("Select at least " + min + " corners with the zone tool (you have "
                + points.getPointCount() + ").").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The dimension recorded is the one the caller stands in when running the command, as a
        // namespaced id string such as minecraft:overworld.
        Zone zone = new Zone(name, type, player.level().dimension().location().toString(), points);
        // addZone refuses blank names and names already used, ignoring case.
        if (!ZoneManager.addZone(zone)) {
            ctx.getSource().sendFailure(Component.literal("Could not create zone '" + name + "': the name is taken.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ZoneSelection.remove(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Zone '" + name + "' (" + zone.getType() + ") created with "
            + zone.getPoints().getPointCount() + " corners.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The name is taken as typed; matching it to a stored zone is left to ZoneManager.getZone and
     * removeZone.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // Checked first because removeZone does not report whether anything was removed.
        if (ZoneManager.getZone(name) == null) {
            ctx.getSource().sendFailure(Component.literal("No zone named '" + name + "'.").withStyle(ChatFormatting.RED));
            return 0;
        }
        ZoneManager.removeZone(name);
        ctx.getSource().sendSuccess(() -> Component.literal("Zone '" + name + "' removed.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        // An empty store is still a success with 1, since listing nothing is not an error.
        if (ZoneManager.getZones().isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("No zones defined.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("Zones:");
        // Zones are printed in the order getZones returns them; each line shows type, level id and
        // corner count.
        for (Zone zone : ZoneManager.getZones()) {
            sb.append("\n- ").append(zone.getName()).append(" (").append(zone.getType()).append(", ")
                .append(zone.getLevelName()).append(", ").append(zone.getPoints().getPointCount()).append(" corners)");
        }
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * Gives one zone tool; a full inventory drops it at the player's feet.
     */
    private static int give(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ItemStack stack = new ItemStack(ModItems.ZONE_TOOL_ITEM.get());
        // The stack holds one item, so add either takes the whole tool or leaves the stack
        // unchanged, and then it is dropped.
        if (!target.getInventory().add(stack)) {
            target.drop(stack, false);
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Gave a zone tool to " + target.getName().getString() + ".").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}

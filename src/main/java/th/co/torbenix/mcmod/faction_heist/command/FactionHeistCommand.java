/*
 * Registers the op-only /factionheist command tree and implements its handlers: reloading the JSON
 * configs, a self-test of the faction PC and party storage round-trips, running an NPC's
 * configured interact commands for a player, listing configured NPCs, and tagging or untagging the
 * Pixelmon NPC under the sender's crosshair as a Rocket grunt. register must be given the server's
 * dispatcher, and each leaf routes to a private static handler that returns 1 on success and 0 on
 * failure. The tag and untag handlers share findLookedAtNpc, which ray-tests nearby NPC entities
 * against the player's view. The pctest handler drives FactionPcStore and FactionPartyStore
 * against storages built with random UUIDs and against temp files.
 */
package th.co.torbenix.mcmod.faction_heist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

import th.co.torbenix.mcmod.faction_heist.data.BlackMarketCatalog;
import th.co.torbenix.mcmod.faction_heist.data.BlackMarketConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.DailyQuestConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.EventConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.NpcConfigLoader;
import th.co.torbenix.mcmod.faction_heist.data.PromotionConfigLoader;
import th.co.torbenix.mcmod.faction_heist.event.QuestEventBridge;
import th.co.torbenix.mcmod.faction_heist.manager.FactionPartyStore;
import th.co.torbenix.mcmod.faction_heist.manager.FactionPcStore;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

public class FactionHeistCommand {

    /**
     * The permission-level-2 requirement on the root covers every subcommand. "npc interact" has
     * two forms: without a player argument it targets the sender and throws if the sender is not a
     * player; with one it targets that player. tag-rocket falls back to rank ROOKIE and sight -1.
     * The sight argument is bounded to 1..32, so -1 can only come from the shorter forms.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("factionheist")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("reload")
                .executes(FactionHeistCommand::reload))
            .then(Commands.literal("pctest")
                .executes(FactionHeistCommand::pcTest))
            .then(Commands.literal("npc")
                .then(Commands.literal("interact")
                    .then(Commands.argument("npcId", StringArgumentType.word())
                        .executes(ctx -> npcInteract(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> npcInteract(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                .then(Commands.literal("list")
                    .executes(FactionHeistCommand::npcList))
                // ---- Pixelmon NPC grunt-tag tools ----
                // Tag the NPC your crosshair is on as a Rocket grunt.
                .then(Commands.literal("tag-rocket")
                    .executes(ctx -> tagLookedAt(ctx, "ROOKIE", -1))
                    .then(Commands.argument("rank", StringArgumentType.word())
                        .executes(ctx -> tagLookedAt(ctx, StringArgumentType.getString(ctx, "rank"), -1))
                        .then(Commands.argument("sight", IntegerArgumentType.integer(1, 32))
                            .executes(ctx -> tagLookedAt(ctx,
                                StringArgumentType.getString(ctx, "rank"),
                                IntegerArgumentType.getInteger(ctx, "sight"))))))
                .then(Commands.literal("untag-rocket")
                    .executes(FactionHeistCommand::untagLookedAt)))
        );
    }

    /**
     * /factionheist pctest — checks the NBT capture/apply round-trip on
     * this Pixelmon build, without needing two players. Builds a private PCStorage
     * and PlayerPartyStorage, seeds them with known Pokemon, runs the
     * serialize/apply/saveToFile/loadFromFile paths of FactionPcStore and
     * FactionPartyStore, asserts contents survive, and that accessing a restored
     * Pokemon's storage (getLastBox) doesn't fail.
     */
    private static int pcTest(CommandContext<CommandSourceStack> ctx) {
        // The registry access is passed to every serialize and apply call, because Pokemon NBT
        // encoding needs it.
        MinecraftServer server = ctx.getSource().getServer();
        RegistryAccess registries = server.registryAccess();
        java.util.List<String> fails = new java.util.ArrayList<>();
        // Each check logs its line, echoes it to the sender in green or red, and records a failing
        // name. The final summary and the return code depend only on the fails list.
        java.util.function.BiConsumer<String, Boolean> check = (name, cond) -> {
            String line = "[PCTEST] " + (cond ? "PASS" : "FAIL") + " - " + name;
            Utils.LOGGER.info(line);
            ctx.getSource().sendSuccess(() -> Component.literal(line)
                    .withStyle(cond ? ChatFormatting.GREEN : ChatFormatting.RED), false);
            if (!cond) fails.add(name);
        };
        // Any throwable aborts the rest of the sequence and returns 0, so later checks never run.
        // Results already reported stay in the log and chat.
        try {
            java.util.UUID u = java.util.UUID.randomUUID();
            // The storage is keyed by a fresh random UUID, so the test does not use an existing
            // player's PC.
            PCStorage pc = new PCStorage(u, 30);
            Pokemon a = PokemonBuilder.builder().species("Pikachu").level(10).build();
            Pokemon b = PokemonBuilder.builder().species("Charmander").level(12).build();
            pc.set(new StoragePosition(0, 0), a);
            pc.set(new StoragePosition(0, 1), b);
            // pcCount counts non-null slots, so two occupied positions give 2.
            check.accept("seed PC has 2 mons", pcCount(pc) == 2);

            // ---- capture (memory) ----
            CompoundTag snap = FactionPcStore.serialize(pc, registries);
            check.accept("snapshot captured 2", FactionPcStore.count(snap) == 2);

            // ---- clear, then restore from the snapshot ----
            pc.clear();
            check.accept("PC empty after clear", pcCount(pc) == 0);
            FactionPcStore.apply(snap, pc, registries);
            check.accept("PC restored to 2 after apply", pcCount(pc) == 2);

            // ---- storage ref: every restored mon must point back at its storage ----
            boolean storageOk = true;
            // getLastBox is called only to see whether it throws, and its result is ignored. A
            // throw, or any restored mon with a null storage reference, fails this check.
            try {
                pc.getLastBox();
                for (Pokemon p : pc.getAll()) if (p != null && p.getStorage() == null) storageOk = false;
            } catch (Throwable t) { storageOk = false; }
            check.accept("restored mons have storage ref + getLastBox ok", storageOk);

            // ---- species/content survived ----
            check.accept("species preserved (Pikachu@0,0)", pc.get(new StoragePosition(0, 0)) != null
                    && pc.get(new StoragePosition(0, 0)).getSpecies().getName().equalsIgnoreCase("Pikachu"));

            // ---- per-faction swap simulation (live, no restart) ----
            CompoundTag trainerFile = FactionPcStore.serialize(pc, registries); // trainer = 2 mons
            // trainerFile now holds Pikachu at 0,0 and Charmander at 0,1. rocketFile, taken from
            // the cleared PC, holds nothing.
            pc.clear();                                           // fresh Rocket PC is empty
            CompoundTag rocketFile = FactionPcStore.serialize(pc, registries);  // snapshot BLANK Rocket PC
            FactionPcStore.apply(rocketFile, pc, registries);     // join Rocket -> PC must be empty
            check.accept("Rocket PC empty on first switch", pcCount(pc) == 0);
            Pokemon c = PokemonBuilder.builder().species("Squirtle").level(15).build();
            pc.set(new StoragePosition(0, 0), c);                 // build up the Rocket PC
            rocketFile = FactionPcStore.serialize(pc, registries);// save Rocket (1 mon)
            FactionPcStore.apply(trainerFile, pc, registries);    // switch back to trainer -> 2
            check.accept("Trainer PC has 2 after switch-back", pcCount(pc) == 2);
            // This check is the one that shows apply replaces contents instead of merging. The PC
            // holds Pikachu and Charmander, and rocketFile has only Squirtle at 0,0. A merge would
            // leave Charmander at 0,1 and give a count of 2, not 1.
            FactionPcStore.apply(rocketFile, pc, registries);     // switch to Rocket -> 1 (Squirtle)
            check.accept("Rocket PC has 1 (Squirtle) after switch", pcCount(pc) == 1
                    && pc.get(new StoragePosition(0,0)) != null
                    && pc.get(new StoragePosition(0,0)).getSpecies().getName().equalsIgnoreCase("Squirtle"));

            // ---- disk round-trip: REAL .dat file (x2 = second apply of a restored mon) ----
            java.io.File tmp = java.io.File.createTempFile("fh_pctest", ".dat");
            // deleteOnExit is a fallback for the case where an exception skips the explicit delete
            // further down.
            tmp.deleteOnExit();
            // The PC holds only Squirtle at this point, so the two-mon trainer snapshot is applied
            // first and that is what gets written to disk.
            FactionPcStore.apply(trainerFile, pc, registries);   // load the 2-mon trainer file back into memory
            FactionPcStore.saveToFile(tmp, pc, registries);      // WRITE to disk
            pc.clear();
            check.accept("PC empty after clear (disk test)", pcCount(pc) == 0);
            // These mons were already restored once by an earlier apply, so loading them again
            // exercises a second restore of the same data.
            FactionPcStore.loadFromFile(tmp, pc, registries);    // READ from disk (second apply of a restored mon)
            check.accept("PC reloaded 2 from real .dat file", pcCount(pc) == 2);
            check.accept("disk: Charmander@0,1 survived", pc.get(new StoragePosition(0, 1)) != null
                    && pc.get(new StoragePosition(0, 1)).getSpecies().getName().equalsIgnoreCase("Charmander"));
            tmp.delete();

            // ---- per-faction disk SWAP simulation (mimics a Trainer<->Rocket join) ----
            java.io.File dir = java.nio.file.Files.createTempDirectory("fh_pcswap").toFile();
            java.io.File fTrainer = new java.io.File(dir, "TRAINER.dat");
            java.io.File fRocket = new java.io.File(dir, "ROCKET.dat");
            // Trainer joins: fresh PC + has 2 mons -> save Trainer file
            FactionPcStore.apply(trainerFile, pc, registries);   // 2 mons
            FactionPcStore.saveToFile(fTrainer, pc, registries);
            // Rocket joins: empty PC, gains a mon -> save Rocket file
            pc.clear();
            FactionPcStore.loadFromFile(fRocket, pc, registries);   // (nonexistent -> 0)
            // Eevee goes into box 1, slot 5, so the round-trip also covers a position outside the
            // first box.
            pc.set(new StoragePosition(1, 5), PokemonBuilder.builder().species("Eevee").level(9).build());
            FactionPcStore.saveToFile(fRocket, pc, registries);
            // Trainer re-joins: PC should have its 2 mons back, NOT Eevee
            pc.clear();
            FactionPcStore.loadFromFile(fTrainer, pc, registries);
            check.accept("join-sim: Trainer back to 2", pcCount(pc) == 2);
            // Rocket re-joins: PC should have Eevee only, NOT Trainer's mons
            FactionPcStore.saveToFile(fTrainer, pc, registries); // re-save trainer (so later reads are fresh)
            pc.clear();
            FactionPcStore.loadFromFile(fRocket, pc, registries);
            check.accept("join-sim: Rocket has Eevee@1,5", pcCount(pc) == 1 && pc.get(new StoragePosition(1, 5)) != null
                    && pc.get(new StoragePosition(1, 5)).getSpecies().getName().equalsIgnoreCase("Eevee"));
            // The files are removed before the directory, because File.delete only removes an
            // empty directory.
            fTrainer.delete(); fRocket.delete(); dir.delete();

            // ---- PARTY store (same round-trip, PartyStorage wrapper) ----
            PlayerPartyStorage party = new PlayerPartyStorage(java.util.UUID.randomUUID());
            party.set(new StoragePosition(-1, 0), PokemonBuilder.builder().species("Bulbasaur").level(7).build());
            party.set(new StoragePosition(-1, 1), PokemonBuilder.builder().species("Pidgey").level(5).build());
            check.accept("party seeded 2", partyCount(party) == 2);
            CompoundTag pSnap = FactionPartyStore.serialize(party, registries);
            party.clear();
            check.accept("party empty after clear", partyCount(party) == 0);
            FactionPartyStore.apply(pSnap, party, registries);
            check.accept("party restored 2", partyCount(party) == 2);
            boolean pStorageOk = true;
            try { for (Pokemon p : party.getAll()) if (p != null && p.getStorage() == null) pStorageOk = false; }
            catch (Throwable t) { pStorageOk = false; }
            check.accept("party mons have storage ref", pStorageOk);
            check.accept("party species preserved (Bulbasaur@0)", party.get(new StoragePosition(-1, 0)) != null
                    && party.get(new StoragePosition(-1, 0)).getSpecies().getName().equalsIgnoreCase("Bulbasaur"));
            // real disk swap for party
            java.io.File pdir = java.nio.file.Files.createTempDirectory("fh_partyswap").toFile();
            java.io.File pT = new java.io.File(pdir, "TRAINER.dat");
            java.io.File pR = new java.io.File(pdir, "ROCKET.dat");
            FactionPartyStore.saveToFile(pT, party, registries); // Trainer party (2)
            party.clear();
            // pR has not been written yet, so this load stands in for a first Rocket join with an
            // empty party.
            FactionPartyStore.loadFromFile(pR, party, registries); // fresh Rocket party
            party.set(new StoragePosition(-1, 0), PokemonBuilder.builder().species("Growlithe").level(8).build());
            FactionPartyStore.saveToFile(pR, party, registries); // Rocket party (1)
            party.clear();
            FactionPartyStore.loadFromFile(pT, party, registries); // switch to Trainer
            check.accept("party join-sim: Trainer back to 2", partyCount(party) == 2);
            FactionPartyStore.saveToFile(pT, party, registries);
            party.clear();
            FactionPartyStore.loadFromFile(pR, party, registries); // switch to Rocket
            // Success needs exactly one mon, Growlithe at slot 0. Any leftover Bulbasaur or Pidgey
            // from the trainer party would raise the count and fail it.
            check.accept("party join-sim: Rocket has Growlithe", partyCount(party) == 1
                    && party.get(new StoragePosition(-1, 0)) != null
                    && party.get(new StoragePosition(-1, 0)).getSpecies().getName().equalsIgnoreCase("Growlithe"));
            pT.delete(); pR.delete(); pdir.delete();
        } catch (Throwable t) {
            Utils.LOGGER.error("[PCTEST] EXCEPTION", t);
            ctx.getSource().sendFailure(Component.literal("[PCTEST] EXCEPTION: " + t));
            return 0;
        }
        // The command returns 1 only when no check failed. The summary lists the names of the
        // failing checks.
        String summary = fails.isEmpty() ? "[PCTEST] ALL PASS" : "[PCTEST] FAILURES: " + fails;
        Utils.LOGGER.info(summary);
        ctx.getSource().sendSuccess(() -> Component.literal(summary)
                .withStyle(fails.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        return fails.isEmpty() ? 1 : 0;
    }

    /**
     * A null entry from getAll is an empty slot and is not counted.
     */
    private static int pcCount(PCStorage pc) {
        int n = 0;
        for (Pokemon p : pc.getAll()) if (p != null) n++;
        return n;
    }

    /**
     * This is the same count as pcCount, applied to a party's slots.
     */
    private static int partyCount(PartyStorage party) {
        int n = 0;
        for (Pokemon p : party.getAll()) if (p != null) n++;
        return n;
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // Every loader reads from the Forge config directory. Each rebuild step runs directly
        // after the loader for the same area: the catalog after black_market, the quest index
        // after daily_quests.
        Path dir = FMLPaths.CONFIGDIR.get();
        BlackMarketConfigLoader.loadOrCreate(dir);
        BlackMarketCatalog.rebuild();
        DailyQuestConfigLoader.loadOrCreate(dir);
        QuestEventBridge.rebuildIndex();
        EventConfigLoader.loadOrCreate(dir);
        NpcConfigLoader.loadOrCreate(dir);
        PromotionConfigLoader.loadOrCreate(dir);
        // Passing true broadcasts the confirmation to other operators as well as the sender.
        ctx.getSource().sendSuccess(
            () -> Component.literal("Faction Heist JSON configs reloaded: black_market, daily_quests, events, npcs, promotions").withStyle(ChatFormatting.GREEN),
            true
        );
        return 1;
    }

    /**
     * Runs an NPC's configured interact commands for a player.
     * Each command gets {player} replaced with the target's name and is
     * executed silently with op-level permission.
     */
    private static int npcInteract(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        // An id missing from the NPC config yields a failure message and return value 0, and no
        // commands run.
        String id = StringArgumentType.getString(ctx, "npcId");
        NpcConfigLoader.NpcEntry n = NpcConfigLoader.get(id);
        if (n == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown NPC id: " + id));
            return 0;
        }
        MinecraftServer server = ctx.getSource().getServer();
        // The commands run from a server source at permission 4, above the 2 needed to run this
        // command. Output is suppressed, so their feedback does not reach chat.
        CommandSourceStack src = server.createCommandSourceStack()
            .withPermission(4).withSuppressedOutput();
        // Commands run in their configured order. One that throws is reported and the loop
        // continues, and the handler still returns 1 even if every command failed.
        for (String raw : n.interactCommands) {
            // For example, "/give {player} diamond" for a player named Steve becomes "give Steve
            // diamond" after the slash is stripped on the next line.
            String cmd = raw.replace("{player}", target.getName().getString());
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            try {
                server.getCommands().performPrefixedCommand(src, cmd);
            } catch (Exception ex) {
                ctx.getSource().sendFailure(Component.literal("NPC command failed: " + cmd));
            }
        }
        return 1;
    }

    /**
     * /factionheist npc tag-rocket [rank] [sight]
     * Tag the Pixelmon NPC the player is looking at as a Rocket grunt.
     *
     * @param rankStr  one of ROOKIE / AGENT / ADMIN / BOSS (default ROOKIE)
     * @param sight   sight range in blocks; -1 = use the mod's default
     */
    private static int tagLookedAt(CommandContext<CommandSourceStack> ctx, String rankStr, int sight) throws CommandSyntaxException {
        // The sender must be a player, because the target is chosen by their own view ray, with a
        // reach of 12 blocks.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        NPC npc = findLookedAtNpc(player, 12.0);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("No Pixelmon NPC in your crosshair (within 12 blocks)."));
            return 0;
        }
        EnumRank.RocketRank rank;
        try {
            // Uppercasing makes the rank case-insensitive, so "agent" resolves to AGENT. A name
            // not in RocketRank fails with return value 0 and leaves the NPC untouched.
            rank = EnumRank.RocketRank.valueOf(rankStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.literal("Invalid rank: "+ rankStr +". Use ROOKIE / AGENT / ADMIN / BOSS."));
            return 0;
        }
        NpcGruntManager.tagAsGrunt(npc, rank, sight);
        // The message reads the sight range back from NpcGruntManager instead of echoing the sight
        // argument.
        ctx.getSource().sendSuccess(
            () -> Component.literal("Tagged "+ npc.getName().getString() +" as Rocket grunt (rank="+ rank.name() +", sight="+ NpcGruntManager.sightRangeOf(npc) +").").withStyle(ChatFormatting.GREEN),
            true
        );
        return 1;
    }

    /**
     * /factionheist npc untag-rocket
     * Remove the Rocket grunt tag from the NPC the player is looking at.
     */
    private static int untagLookedAt(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        NPC npc = findLookedAtNpc(player, 12.0);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("No Pixelmon NPC in your crosshair."));
            return 0;
        }
        // Untagging an NPC that is not a grunt is reported as a failure with return value 0, not
        // as a silent success.
        if (!NpcGruntManager.isGrunt(npc)) {
            ctx.getSource().sendFailure(Component.literal("That NPC isn't tagged as a Rocket grunt."));
            return 0;
        }
        NpcGruntManager.untag(npc);
        ctx.getSource().sendSuccess(
            () -> Component.literal("Removed Rocket grunt tag from "+ npc.getName().getString() +".").withStyle(ChatFormatting.GREEN),
            true
        );
        return 1;
    }

    /**
     * Find the closest Pixelmon {@link NPC} the player is looking at, within
     * {@code maxDist} blocks, by clipping the player's view ray against each
     * candidate's inflated bounding box.
     *
     * @return the closest NPC matching the look ray, or {@code null} if none
     */
    private static NPC findLookedAtNpc(ServerPlayer player, double maxDist) {
        // The ray runs from the eye position to end, which is eye plus the view vector scaled by
        // maxDist.
        Vec3 eye = player.getEyePosition(1f);
        Vec3 look = player.getViewVector(1f);
        Vec3 end = eye.add(look.scale(maxDist));
        // The broad search box is the player's box stretched along the look direction and inflated
        // by one block. Only entities that are NPC instances, excluding the player, are
        // considered.
        AABB box = player.getBoundingBox()
                         .expandTowards(look.scale(maxDist))
                         .inflate(1.0);
        Entity best = null;
        // Starting at maxDist squared means only hits closer than the reach can win. With 12
        // blocks, bestSq starts at 144; an NPC hit 5 blocks away (25) becomes best, and a later
        // one at 8 blocks (64) is skipped.
        double bestSq = maxDist * maxDist;
        for (Entity e : player.serverLevel().getEntities(player, box, ent -> ent instanceof NPC)) {
            // Each candidate's box is widened by its pick radius before clipping against the
            // eye-to-end segment. No intersection means the ray misses that NPC.
            AABB eb = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> opt = eb.clip(eye, end);
            if (opt.isEmpty()) continue;
            double dsq = eye.distanceToSqr(opt.get());
            if (dsq < bestSq) {
                bestSq = dsq;
                best = e;
            }
        }
        // best is null when nothing was hit. The pattern match then yields null, which callers
        // treat as no NPC in the crosshair.
        return best instanceof NPC n ? n : null;
    }

    private static int npcList(CommandContext<CommandSourceStack> ctx) {
        // A gold header is followed by one grey line per entry in the form "id — displayName
        // [role]". With no configured NPCs, only the header is sent.
        var msg = Component.literal("=== Configured NPCs ===\n").withStyle(ChatFormatting.GOLD);
        for (NpcConfigLoader.NpcEntry n : NpcConfigLoader.all()) {
            msg.append(Component.literal(n.id + " — " + n.displayName + " [" + n.role + "]\n")
                .withStyle(ChatFormatting.GRAY));
        }
        // The list goes only to the sender, with no broadcast to other operators.
        ctx.getSource().sendSuccess(() -> msg, false);
        return 1;
    }
}

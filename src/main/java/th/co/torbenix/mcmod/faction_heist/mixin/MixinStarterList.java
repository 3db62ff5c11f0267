/*
 * Wraps Pixelmon's StarterList.pick so the party's starterPicked flag is tracked separately for
 * each faction. Before the original runs, the flag saved for the player's current faction is
 * copied onto the party, and afterwards the result of pick is saved back under that faction.
 */
package th.co.torbenix.mcmod.faction_heist.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.config.starter.StarterList;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;

import th.co.torbenix.mcmod.faction_heist.player.PlayerDataProvider;

@Mixin(StarterList.class)
public abstract class MixinStarterList {

    @WrapMethod(method = "pick")
    private static boolean wrap_pick(
            ServerPlayer player,
            int i,
            boolean[] starters,
            Operation<Boolean> original) {

        var data = PlayerDataProvider.loadData(player);
        var party = StorageProxy.getPartyNow(player);
        assert party != null;
        party.starterPicked = data.getStarterPicked(data.getFaction());
        var ret = original.call(player, i, starters);
        // Uses the faction read before the call, so the result is stored under the faction the
        // pick was made in.
        PlayerDataProvider.modifyData(player, d -> d.setStarterPicked(data.getFaction(), ret));
        return ret;
    }
}

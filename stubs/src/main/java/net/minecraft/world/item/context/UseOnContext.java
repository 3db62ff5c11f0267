// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext: who used an item on which block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos clickedPos;

    /**
     * Takes a bare position, not Minecraft's BlockHitResult, so there is no clicked face or hit
     * point.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos) {
        this.player = player;
        this.hand = hand;
        this.clickedPos = clickedPos;
    }

    public BlockPos getClickedPos() { return clickedPos; }
    public Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
}

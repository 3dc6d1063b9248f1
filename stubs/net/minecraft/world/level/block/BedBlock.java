// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A one-block bed: using it sets the player's respawn point there (the stand-in has no night to sleep through). */
public class BedBlock extends Block {
    public BedBlock() {
        super(true, false);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.setRespawnPosition(level.dimension(), pos, player.getYRot(), false, true);
        }
        return InteractionResult.SUCCESS;
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.BucketItem, not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    /** The fluid inside, Fluids.EMPTY for an empty bucket. */
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * Along the player's line of sight, an empty bucket takes up the first fluid source and becomes
     * that fluid's bucket (id of the fluid block + "_bucket"); a filled one pours its fluid into the
     * block it looks at when that is replaceable, else next to the face, and becomes an empty bucket.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        if (content == Fluids.EMPTY) {
            if (!level.getBlockState(pos).getFluidState().isSource()) {
                return InteractionResult.FAIL;
            }
            ResourceLocation fluidBlock = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            // Swaps the whole stack for one filled bucket; Minecraft takes one, gives the filled
            // bucket to the inventory and keeps the empty in creative.
            player.setItemInHand(hand, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(fluidBlock + "_bucket"))));
            return InteractionResult.SUCCESS;
        }
        BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!level.getBlockState(target).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        level.setBlockAndUpdate(target, content.defaultFluidState().createLegacyBlock());
        player.setItemInHand(hand, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("bucket"))));
        return InteractionResult.SUCCESS;
    }
}

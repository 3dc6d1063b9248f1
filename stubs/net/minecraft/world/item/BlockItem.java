// Stand-in for Minecraft's net.minecraft.world.item.BlockItem, not the real class.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Sets the block's placement state at the context's position and uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        if (!context.getLevel().setBlockAndUpdate(context.getClickedPos(), block.getStateForPlacement(context))) {
            return InteractionResult.FAIL;
        }
        // Always shrinks and plays no sound, unlike Minecraft, which keeps the stack for creative
        // players and plays the block's place sound.
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}

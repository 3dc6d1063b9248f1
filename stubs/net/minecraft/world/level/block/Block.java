// Stand-in for Minecraft's net.minecraft.world.level.block.Block, not the real class.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

/** A kind of block: whether it has collision, can be replaced by placing, holds a block entity or a fluid. */
public class Block {
    private final boolean collision;
    private final boolean replaceable;
    private final boolean entityBlock;
    private final Fluid fluid;
    private BlockState defaultState;

    public Block(boolean collision, boolean replaceable, boolean entityBlock, Fluid fluid) {
        this.collision = collision;
        this.replaceable = replaceable;
        this.entityBlock = entityBlock;
        this.fluid = fluid;
        this.defaultState = new BlockState(this, Map.of());
    }

    public Block(boolean collision, boolean entityBlock) {
        this(collision, false, entityBlock, Fluids.EMPTY);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultState;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Any block flagged as an entity block gets a plain BlockEntity here; in Minecraft only
        // EntityBlock implementations create one, each of its own type.
        return entityBlock ? new BlockEntity(pos, state) : null;
    }

    /** A right-click on the block that the held item left to it: a block with a block entity opens (SUCCESS), others PASS. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Entity blocks give SUCCESS without opening any screen, where Minecraft's base method
        // gives PASS and chests and furnaces open in their own overrides.
        return entityBlock ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public boolean hasCollision() {
        return collision;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean isEntityBlock() {
        return entityBlock;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public String getDescriptionId() {
        return "block." + BuiltInRegistries.BLOCK.getKey(this).toString().replace(':', '.');
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}

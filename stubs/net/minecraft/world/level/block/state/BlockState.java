// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with values for its properties (e.g. a dispenser's facing); equal when both match. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean blocksMotion() {
        return block.hasCollision();
    }

    public boolean canBeReplaced() {
        return block.isReplaceable();
    }

    /**
     * Ignores the context, unlike Minecraft, where the block decides from it (a slab can take its
     * second half).
     */
    public boolean canBeReplaced(BlockPlaceContext context) {
        return block.isReplaceable();
    }

    public boolean hasBlockEntity() {
        return block.isEntityBlock();
    }

    public FluidState getFluidState() {
        return block.getFluid().defaultFluidState();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    /**
     * Adds a property the state lacks instead of throwing as Minecraft does, so a state can gain
     * properties its block never defined.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        String properties = values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + entry.getValue())
                .sorted()
                .collect(Collectors.joining(","));
        return block + (properties.isEmpty() ? "" : "[" + properties + "]");
    }
}

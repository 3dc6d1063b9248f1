// Stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock, not the real class.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock() {
        super(false, false);
    }
}

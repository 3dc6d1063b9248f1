// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock, not the real class.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock() {
        super(true, false);
    }
}

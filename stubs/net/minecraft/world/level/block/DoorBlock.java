// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock, not the real class.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock() {
        super(true, false);
    }
}

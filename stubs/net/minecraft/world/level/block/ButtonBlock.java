// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock, not the real class.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
    public ButtonBlock() {
        super(false, false);
    }
}

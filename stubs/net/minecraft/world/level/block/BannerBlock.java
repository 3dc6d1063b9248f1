// Stand-in for Minecraft's net.minecraft.world.level.block.BannerBlock, not the real class.
package net.minecraft.world.level.block;

public class BannerBlock extends Block {
    public BannerBlock() {
        super(false, true);
    }
}

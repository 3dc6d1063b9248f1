// Stand-in for Minecraft's net.minecraft.world.item.EndCrystalItem, not the real class.
package net.minecraft.world.item;

/**
 * Using it places no crystal here, unlike Minecraft's, which puts one on obsidian or bedrock.
 */
public class EndCrystalItem extends Item {
    public EndCrystalItem(Properties properties) {
        super(properties);
    }
}

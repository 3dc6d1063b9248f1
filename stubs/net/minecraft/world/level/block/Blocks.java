// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

/** A small fixed set of vanilla blocks; those without a constant are found by id in BuiltInRegistries.BLOCK. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(false, true, false, Fluids.EMPTY));
    public static final Block STONE = register("stone", new Block(true, false));
    public static final Block WATER = register("water", new Block(false, true, false, Fluids.WATER));
    public static final Block LAVA = register("lava", new Block(false, true, false, Fluids.LAVA));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock());
    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock());
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new Block(false, true));

    static {
        // These are all plain solid blocks here, so sand and gravel do not fall and tnt cannot be
        // lit, unlike Minecraft's own block classes for them.
        for (String id : new String[]{"dirt", "grass_block", "sand", "gravel", "cobblestone", "oak_planks", "oak_log",
                "stone_bricks", "glass", "obsidian", "tnt", "ladder"}) {
            register(id, new Block(true, false));
        }
        for (String id : new String[]{"chest", "furnace", "barrel"}) {
            register(id, new Block(true, true));
        }
        register("red_bed", new BedBlock());
        register("torch", new Block(false, false));
        register("wall_torch", new Block(false, false));
        register("short_grass", new Block(false, true, false, Fluids.EMPTY));
        register("oak_door", new DoorBlock());
        register("oak_trapdoor", new TrapDoorBlock());
        register("lever", new LeverBlock());
        register("stone_button", new ButtonBlock());
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), block);
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.Items, not the real class.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** A small fixed set of vanilla items; those without a constant are found by id in BuiltInRegistries.ITEM. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = plain("stick", 64);
    /**
     * These are plain Items with only a stack size, unlike Minecraft, where swords, armour, the
     * crossbow and the splash potion have their own item classes and cooked beef carries a food
     * component.
     */
    public static final Item DIAMOND_SWORD = plain("diamond_sword", 1);
    public static final Item IRON_SWORD = plain("iron_sword", 1);
    public static final Item IRON_CHESTPLATE = plain("iron_chestplate", 1);
    public static final Item IRON_HORSE_ARMOR = plain("iron_horse_armor", 1);
    public static final Item CROSSBOW = plain("crossbow", 1);
    public static final Item SPLASH_POTION = plain("splash_potion", 1);
    public static final Item ARROW = plain("arrow", 64);
    public static final Item IRON_INGOT = plain("iron_ingot", 64);
    public static final Item DIAMOND = plain("diamond", 64);
    public static final Item COOKED_BEEF = plain("cooked_beef", 64);
    public static final Item STONE_BRICKS = blockItem("stone_bricks");
    public static final Item OAK_LOG = blockItem("oak_log");

    static {
        // Every block item made here stacks to 64, red_bed included, though beds in Minecraft
        // stack to 1.
        for (String id : new String[]{"stone", "dirt", "grass_block", "sand", "gravel", "cobblestone", "oak_planks",
                "glass", "obsidian", "tnt", "ladder", "chest", "furnace", "barrel", "dispenser", "torch", "oak_door",
                "oak_trapdoor", "lever", "stone_button", "red_bed"}) {
            blockItem(id);
        }
        register("white_banner", new BannerItem(Blocks.WHITE_BANNER, Blocks.WHITE_WALL_BANNER, new Item.Properties().stacksTo(16)));
        register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
        register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
        register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
        special("armor_stand", 16, ArmorStandItem::new);
        special("oak_boat", 1, BoatItem::new);
        special("end_crystal", 64, EndCrystalItem::new);
        special("fire_charge", 64, FireChargeItem::new);
        special("flint_and_steel", 1, FlintAndSteelItem::new);
        special("painting", 64, HangingEntityItem::new);
        special("item_frame", 64, HangingEntityItem::new);
        special("minecart", 1, MinecartItem::new);
    }

    private Items() {
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }

    private static Item plain(String id, int maxStackSize) {
        return register(id, new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static Item special(String id, int maxStackSize, Function<Item.Properties, Item> factory) {
        return register(id, factory.apply(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static Item blockItem(String id) {
        return register(id, new BlockItem(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("minecraft", id)), new Item.Properties()));
    }
}

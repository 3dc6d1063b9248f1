// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, not the real class.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
    /** The registries above by their registry id, e.g. minecraft:item, so DeferredRegister can find them by key. */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(null);
    private static boolean booted;

    static {
        REGISTRY.register(ResourceLocation.fromNamespaceAndPath("minecraft", "block"), BLOCK);
        REGISTRY.register(ResourceLocation.fromNamespaceAndPath("minecraft", "item"), ITEM);
        REGISTRY.register(ResourceLocation.fromNamespaceAndPath("minecraft", "entity_type"), ENTITY_TYPE);
        REGISTRY.register(ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"), CREATIVE_MODE_TAB);
    }

    private BuiltInRegistries() {
    }

    /** Loads the vanilla blocks, items and entity types, each of which registers itself. */
    public static synchronized void bootstrap() {
        // Never freezes the registries, unlike Minecraft, which rejects registrations after its
        // bootstrap.
        if (booted) {
            return;
        }
        booted = true;
        Object unused = Blocks.AIR;
        unused = Items.AIR;
        unused = EntityType.PLAYER;
    }
}

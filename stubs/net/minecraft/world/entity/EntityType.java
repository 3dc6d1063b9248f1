// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, not the real class.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A kind of entity with its id in BuiltInRegistries.ENTITY_TYPE, its max health and how to create one. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 20.0F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 20.0F);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 20.0F);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, 20.0F);
    public static final EntityType<Monster> SPIDER = register("spider", Monster::new, 16.0F);
    public static final EntityType<Monster> ENDERMAN = register("enderman", Monster::new, 40.0F);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, 300.0F);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 10.0F);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 10.0F);
    public static final EntityType<Projectile> ARROW = register("arrow", Projectile::new, 0.0F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    /**
     * Max health is stored on the type only in this stub; Minecraft reads it from each entity's
     * max-health attribute.
     */
    private final float maxHealth;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float maxHealth) {
        this.factory = factory;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, float maxHealth) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new EntityType<>(factory, maxHealth));
    }

    /** A new entity of this type in the level, or null for types that cannot be created this way (players). */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    float maxHealth() {
        return maxHealth;
    }

    public String getDescriptionId() {
        return "entity." + BuiltInRegistries.ENTITY_TYPE.getKey(this).toString().replace(':', '.');
    }
}

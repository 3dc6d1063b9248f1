// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity, not the real interface.
package net.minecraft.world.entity;

public interface OwnableEntity {
    /**
     * Minecraft's interface also requires getOwnerUUID and level, with getOwner a default method.
     */
    LivingEntity getOwner();
}

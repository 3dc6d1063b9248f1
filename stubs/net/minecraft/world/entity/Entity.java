// Stand-in for Minecraft's net.minecraft.world.entity.Entity, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean glowingTag;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        // Ignores custom names, unlike Minecraft, which returns an entity's custom name, such as
        // one from a name tag, before its type name.
        return Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        // Returns just the name, unlike Minecraft, which also applies the entity's team formatting
        // and adds a hover event and the UUID as insertion text.
        return getName();
    }

    /** Advances the entity by one game tick. */
    public void tick() {
        tickCount++;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets yaw (0 = south, 90 = west) and pitch (positive looks down) in degrees. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isSpectator() {
        return false;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }
}

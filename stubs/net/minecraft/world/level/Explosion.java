// Stand-in for Minecraft's net.minecraft.world.level.Explosion, not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An explosion at a point: explode() collects every non-air, non-fluid block within the radius,
 * the Detonate event may trim that list, and finalizeExplosion() turns what is left into air.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public void explode() {
        toBlow.clear();
        int reach = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    double ex = pos.getX() + 0.5D - x;
                    double ey = pos.getY() + 0.5D - y;
                    double ez = pos.getZ() + 0.5D - z;
                    BlockState state = level.getBlockState(pos);
                    // Blast resistance is ignored here, so obsidian is removed too. Minecraft
                    // traces rays whose strength resistant blocks use up.
                    if (ex * ex + ey * ey + ez * ez <= radius * radius && !state.isAir() && state.getFluidState().isEmpty()) {
                        toBlow.add(pos);
                    }
                }
            }
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The living entity responsible: the source itself, or the owner of a projectile source. */
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) {
            return living;
        }
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }
}

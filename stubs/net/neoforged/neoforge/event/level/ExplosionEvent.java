// Stand-in for NeoForge's net.neoforged.neoforge.event.level.ExplosionEvent, not the real class.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** The explosion is about to destroy affectedBlocks; listeners may remove entries from that list. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
            super(level, explosion);
            this.affectedBlocks = affectedBlocks;
        }

        /**
         * Gives back the list passed to the constructor, while NeoForge returns the explosion's
         * own list of blocks to destroy.
         */
        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}

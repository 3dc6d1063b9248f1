// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes, not the real class.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These carry no particle type or id, unlike Minecraft's registered particle types.
     */
    public static final ParticleOptions END_ROD = new ParticleOptions() { };
    public static final ParticleOptions FLAME = new ParticleOptions() { };
    public static final ParticleOptions GLOW = new ParticleOptions() { };
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions() { };

    private ParticleTypes() {
    }
}

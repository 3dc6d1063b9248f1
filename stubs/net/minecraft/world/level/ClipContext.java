// Stand-in for Minecraft's net.minecraft.world.level.ClipContext, not the real class.
package net.minecraft.world.level;

public class ClipContext {
    /** Which fluids a ray stops at: none, source blocks only, or any. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}

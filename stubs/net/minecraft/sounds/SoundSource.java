// Stand-in for Minecraft's net.minecraft.sounds.SoundSource, not the real class.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only MASTER exists here; Minecraft also has MUSIC, BLOCKS, PLAYERS and other sources.
     */
    MASTER
}

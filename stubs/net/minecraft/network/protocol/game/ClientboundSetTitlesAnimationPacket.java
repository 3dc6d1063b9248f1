// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}

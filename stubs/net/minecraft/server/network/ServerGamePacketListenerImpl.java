// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, not the real class.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** The player's connection: title, subtitle and block-update packets print a line; the rest print nothing. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Nothing is sent over a network; Minecraft's send queues the packet on the player's
     * connection.
     */
    public void send(Packet<?> packet) {
        String name = player.getGameProfile().getName();
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            host.Console.print(name, "title", title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            host.Console.print(name, "subtitle", subtitle.text().getString());
        } else if (packet instanceof ClientboundBlockUpdatePacket update) {
            host.Console.print(name, "block", update.pos().getX() + " " + update.pos().getY() + " " + update.pos().getZ() + " " + update.blockState());
        }
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor, not the real class.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Client and server share one process; only the player the client plays as has a connection. */
public final class PacketDistributor {
    private static ServerPlayer clientPlayer;

    private PacketDistributor() {
    }

    /** Set by the host: the server-side player the client plays as, or null when it plays as nobody. */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    /**
     * Delivery here is a direct call; NeoForge sends the payload over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        if (clientPlayer != null) {
            PayloadRegistrar.deliver(payload, true, clientPlayer);
        }
    }

    /** Reaches the client's handlers when player is the client's player; dropped for anyone else. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (clientPlayer != null && player.getUUID().equals(clientPlayer.getUUID())) {
            PayloadRegistrar.deliver(payload, false, Minecraft.getInstance().player);
            for (CustomPacketPayload next : more) {
                PayloadRegistrar.deliver(next, false, Minecraft.getInstance().player);
            }
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        if (clientPlayer != null) {
            for (ServerPlayer player : clientPlayer.server.getPlayerList().getPlayers()) {
                sendToPlayer(player, payload);
            }
        }
    }
}

/*
 * Sends a player's chat channel to their client as the enum constant name, and on the client
 * stores it in the HUD state. The work is queued onto the main thread, and a name that matches no
 * ChatChannel constant clears the HUD state instead of failing.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.chat.ChatChannel;
import com.peldetra.factionwar.client.ChatChannelHudState;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ChatChannelPayloadHandler {
    private ChatChannelPayloadHandler() {
    }

    public static void syncChannel(ServerPlayer player, ChatChannel channel) {
        PacketDistributor.sendToPlayer(player, new ChatChannelStatePayload(channel.name()));
    }

    public static void handleState(ChatChannelStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // for example when client and server define different channels.
            try {
                ChatChannelHudState.set(ChatChannel.valueOf(payload.channelName()));
            } catch (IllegalArgumentException exception) {
                ChatChannelHudState.clear();
            }
        });
    }
}

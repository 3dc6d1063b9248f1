/*
 * Holds the chat channel shown by the HUD, defaulting to GLOBAL. The field is volatile, so a write
 * from any thread is seen by rendering.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.chat.ChatChannel;

public final class ChatChannelHudState {

    private static volatile ChatChannel currentChannel = ChatChannel.GLOBAL;

    private ChatChannelHudState() {
    }

    public static ChatChannel currentChannel() {
        return currentChannel;
    }

    public static void set(ChatChannel channel) {
        // Null falls back to GLOBAL, so the overlay's switch never receives null.
        currentChannel = channel == null ? ChatChannel.GLOBAL : channel;
    }

    public static void clear() {
        currentChannel = ChatChannel.GLOBAL;
    }
}

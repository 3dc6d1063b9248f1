/*
 * Lists the four chat channels, each carrying the translation key used for its label in chat
 * messages.
 */
package com.peldetra.factionwar.chat;

public enum ChatChannel {
    GLOBAL("factionwar.chat.channel.global"),
    GUILD("factionwar.chat.channel.guild"),
    PARTY("factionwar.chat.channel.party"),
    FACTION("factionwar.chat.channel.faction");

    private final String translationKey;

    ChatChannel(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}

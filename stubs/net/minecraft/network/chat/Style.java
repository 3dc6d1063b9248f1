// Stand-in for Minecraft's net.minecraft.network.chat.Style, not the real class.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withBold(boolean bold) {
        return new Style(color, bold);
    }

    Style applyFormat(ChatFormatting format) {
        // Every non-bold format becomes the color, unlike Minecraft.
        return format == ChatFormatting.BOLD ? withBold(true) : new Style(format, bold);
    }
}

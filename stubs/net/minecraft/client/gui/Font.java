// Stand-in for Minecraft's net.minecraft.client.gui.Font, not the real class.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character is 6 pixels wide. */
public class Font {
    /**
     * Fixed width here; Minecraft's Font measures each glyph.
     */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of text that is at most maxWidth pixels wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }
}

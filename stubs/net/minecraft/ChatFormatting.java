// Stand-in for Minecraft's net.minecraft.ChatFormatting, not the real class.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only some of Minecraft's values.
     */
    AQUA, BLUE, DARK_GRAY, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, WHITE, YELLOW, BOLD
}

/*
 * Static drawing and text helpers shared by the party and team screens; the private constructor
 * stops the class from being instantiated.
 */
package com.peldetra.factionwar.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class TeamGuiSupport {
    private TeamGuiSupport() {
    }

    static void drawPanel(GuiGraphics guiGraphics, int panelX, int panelY, int width, int height) {
        // Fills the body, then draws four 1-pixel edges over it along the top, left, right and
        // bottom in a second color.
        guiGraphics.fill(panelX, panelY, panelX + width, panelY + height, 0xD0141820);
        guiGraphics.fill(panelX, panelY, panelX + width, panelY + 1, 0xFF78C2AD);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + height, 0xFF78C2AD);
        guiGraphics.fill(panelX + width - 1, panelY, panelX + width, panelY + height, 0xFF78C2AD);
        guiGraphics.fill(panelX, panelY + height - 1, panelX + width, panelY + height, 0xFF78C2AD);
    }

    static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        // Keeps the result exactly maxLength long: a 20-character name with maxLength 16 becomes
        // its first 13 characters plus "...".
        return value.substring(0, maxLength - 3) + "...";
    }

    /**
     * A blank key means no faction and shows the localized none text instead of resolving an empty
     * key.
     */
    static String factionLabel(String translationKey) {
        return translationKey.isBlank()
            ? Component.translatable("factionwar.common.none").getString()
            : Component.translatable(translationKey).getString();
    }

    static String factionId(String translationKey) {
        // Maps a faction name key to the id sent in actions, e.g. a key ending in ".a.name" gives
        // "A"; any other key, blank included, gives an empty string.
        if (translationKey.endsWith(".a.name")) {
            return "A";
        }
        if (translationKey.endsWith(".b.name")) {
            return "B";
        }
        return "";
    }
}

package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;

import host.Host;
import host.TestHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** What the client's tests read: the open screen, what it and the HUD draw, and the server's data. */
final class Gui {
    private Gui() {
    }

    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Every text the open screen draws, its buttons' labels included, one a line. */
    static String shown() {
        GuiGraphics graphics = Minecraft.getInstance().renderScreen();
        // With no screen open there is nothing rendered, so this returns "".
        return graphics == null ? "" : String.join("\n", graphics.texts());
    }

    static String hud() {
        return String.join("\n", Minecraft.getInstance().renderHud().texts());
    }

    /** Clicks, with the host's mouse action, just inside the first text drawn that starts with text. */
    static void clickText(String text) {
        GuiGraphics.Drawn row = Minecraft.getInstance().renderScreen().drawn().stream()
            .filter(drawn -> drawn.text() != null && drawn.text().startsWith(text))
            .findFirst().orElseThrow(() -> new AssertionError("no text " + text + " on\n" + shown()));
        // Clicking one pixel in from the corner lands inside the text's box, not on its edge.
        TestHost.run("mouse " + (row.x() + 1) + " " + (row.y() + 1));
    }

    /** No two visible widgets of the open screen share a pixel, so a click reaches the one drawn there. */
    static void assertWidgetsApart() {
        // Hidden widgets are not checked, since they take no clicks.
        List<AbstractWidget> shown = screen().children().stream().filter(widget -> widget.visible).toList();
        for (AbstractWidget first : shown) {
            for (AbstractWidget second : shown) {
                // Edges are half-open, so widgets that only touch do not count as overlapping.
                assertTrue(first == second || first.getX() >= second.getX() + second.getWidth() || second.getX() >= first.getX() + first.getWidth()
                    || first.getY() >= second.getY() + second.getHeight() || second.getY() >= first.getY() + first.getHeight(),
                    first.getMessage().getString() + " overlaps " + second.getMessage().getString());
            }
        }
    }

    static FactionWarSavedData data(Host host) {
        return FactionWarSavedData.get(host.server());
    }
}

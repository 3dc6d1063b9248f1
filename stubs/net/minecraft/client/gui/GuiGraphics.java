// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Records what is drawn, in order, so the host can print it. */
public class GuiGraphics {
    /** One drawing: a text (text != null, at x, y) or a fill (text == null, from x, y to x2, y2). */
    public record Drawn(int x, int y, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return text != null
                ? String.format("text (%d,%d) #%06X %s", x, y, color & 0xFFFFFF, text)
                : String.format("fill (%d,%d)-(%d,%d) #%08X", x, y, x2, y2, color);
        }
    }

    private final int width;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(int width) {
        this.width = width;
    }

    public int guiWidth() {
        return width;
    }

    /** Everything drawn so far. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** The texts drawn so far, each as "text", in drawing order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.text() != null).map(Drawn::text).toList();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null));
    }

    /**
     * Draws nothing and returns nothing here; Minecraft's version renders with a shadow and
     * returns an int.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn(x, y, x + font.width(text), y + font.lineHeight, color, text));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}

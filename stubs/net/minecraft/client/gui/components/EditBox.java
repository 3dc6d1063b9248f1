// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, not the real class.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field. Typing appends at the end; backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private static final int GLFW_KEY_BACKSPACE = 259;
    private static final int MAX_LENGTH = 32;

    private final Font font;
    private String value = "";
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text, cut to the maximum length; the responder hears of a change. */
    public void setValue(String text) {
        String next = text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
        // The responder hears only real changes here, while Minecraft's EditBox calls it on every
        // setValue, even with the same text.
        if (!next.equals(value)) {
            value = next;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || Character.isISOControl(codePoint)) {
            return false;
        }
        setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled, unlike Minecraft's EditBox, which also takes arrows, delete
        // and editing shortcuts.
        if (!canConsumeInput() || keyCode != GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, x + 4, y + (height - 8) / 2, 0x808080);
        } else {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), x + 4, y + (height - 8) / 2, textColor);
        }
    }
}

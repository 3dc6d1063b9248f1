// Example host, not Minecraft or NeoForge: the client's action lines (as, key, screen, click, mouse, type, esc, hud, config).
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.lwjgl.glfw.GLFW;

/**
 * What a person at the client does: pick the player, press a mod key, read the open screen, press
 * its buttons, fill its edit boxes, close it, read the HUD and open the config screen. Screens
 * print with System.out, one line each, as "[screen] ..."; the HUD prints to the Console as
 * "[hud] ...".
 */
final class ClientActions {
    private static final Map<String, Integer> KEYS = Map.of(
        "O", GLFW.GLFW_KEY_O,
        "P", GLFW.GLFW_KEY_P,
        "M", GLFW.GLFW_KEY_M,
        "[", GLFW.GLFW_KEY_LEFT_BRACKET,
        "]", GLFW.GLFW_KEY_RIGHT_BRACKET,
        "'", GLFW.GLFW_KEY_APOSTROPHE);

    private ClientActions() {
    }

    static boolean run(Host host, String[] words) {
        Minecraft minecraft = Minecraft.getInstance();
        String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        switch (words[0]) {
            case "as" -> host.playAs(words[1]);
            case "key" -> minecraft.pressKey(key(words[1]));
            case "screen" -> printScreen(minecraft, words.length > 1 && words[1].equals("fills"));
            case "click" -> click(minecraft, rest);
            case "mouse" -> {
                if (!openScreen(minecraft).mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0)) {
                    System.out.println("[screen] nothing took the click at " + words[1] + " " + words[2]);
                }
            }
            case "type" -> type(minecraft, Integer.parseInt(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            case "esc" -> minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
            case "hud" -> printHud(minecraft);
            case "config" -> minecraft.setScreen(host.container().getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("the mod registers no config screen"))
                .createScreen(host.container(), minecraft.screen));
            default -> {
                return false;
            }
        }
        return true;
    }

    private static int key(String name) {
        Integer code = KEYS.get(name.toUpperCase(Locale.ROOT));
        if (code == null) {
            throw new IllegalArgumentException("not a mod key: " + name + " (keys: O P [ ] ' M)");
        }
        return code;
    }

    private static Screen openScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.screen;
    }

    /**
     * The screen's class and title, what it draws itself (texts; with "fills" also its fills), then
     * its widgets numbered from 1 in the order it added them, with what each one shows.
     */
    private static void printScreen(Minecraft minecraft, boolean fills) {
        if (minecraft.screen == null) {
            System.out.println("[screen] none");
            return;
        }
        Screen screen = minecraft.screen;
        List<GuiGraphics.Drawn> drawn = new ArrayList<>(minecraft.renderScreen().drawn());
        List<AbstractWidget> widgets = screen.children();
        for (AbstractWidget widget : widgets) {
            GuiGraphics own = new GuiGraphics(minecraft.width);
            widget.render(own, -1, -1, 0.0F);
            for (GuiGraphics.Drawn part : own.drawn()) {
                drawn.remove(part);
            }
        }
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (GuiGraphics.Drawn part : drawn) {
            if (fills || part.text() != null) {
                System.out.println("[screen] " + part);
            }
        }
        for (int i = 0; i < widgets.size(); i++) {
            System.out.println("[screen] #" + (i + 1) + " " + describe(widgets.get(i)));
        }
    }

    private static String describe(AbstractWidget widget) {
        String kind = widget instanceof EditBox ? "edit" : widget instanceof Button ? "button" : widget.getClass().getSimpleName();
        String shown = widget instanceof EditBox box ? "\"" + box.getValue() + "\"" : "[" + widget.getMessage().getString() + "]";
        return kind + " " + shown + String.format(" (%d,%d %dx%d)", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight())
            + (widget.visible ? "" : " hidden") + (widget.active ? "" : " inactive")
            + (widget instanceof EditBox box && !box.isEditable() ? " read-only" : "");
    }

    /** Clicks the middle of the first visible button whose label contains text (any case), or of widget #N. */
    private static void click(Minecraft minecraft, String text) {
        Screen screen = openScreen(minecraft);
        AbstractWidget target = null;
        if (text.matches("#\\d+")) {
            target = widget(screen, Integer.parseInt(text.substring(1)));
        } else {
            String wanted = text.toLowerCase(Locale.ROOT);
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof Button && widget.visible && widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                    target = widget;
                    break;
                }
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("no button labelled " + text + " on " + screen.getClass().getSimpleName());
        }
        if (!screen.mouseClicked(target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0, 0)) {
            System.out.println("[screen] nothing took the click: " + describe(target));
        }
    }

    /**
     * Focuses edit box N (numbered by `screen`), empties it and types the text into the screen key
     * by key: each character is a key press, then the character, unless the press was taken.
     */
    private static void type(Minecraft minecraft, int number, String text) {
        Screen screen = openScreen(minecraft);
        if (!(widget(screen, number) instanceof EditBox box)) {
            throw new IllegalArgumentException("widget #" + number + " is not an edit box");
        }
        if (!box.visible || !box.isEditable()) {
            System.out.println("[screen] cannot type into " + describe(box));
            return;
        }
        screen.setFocused(box);
        box.setValue("");
        for (char typed : text.toCharArray()) {
            if (minecraft.screen != screen) {
                System.out.println("[screen] closed while typing");
                return;
            }
            if (!screen.keyPressed(typed < 128 ? Character.toUpperCase(typed) : GLFW.GLFW_KEY_UNKNOWN, 0, 0)) {
                screen.charTyped(typed, 0);
            }
        }
    }

    private static AbstractWidget widget(Screen screen, int number) {
        List<AbstractWidget> widgets = screen.children();
        if (number < 1 || number > widgets.size()) {
            throw new IllegalArgumentException("no widget #" + number + " on " + screen.getClass().getSimpleName());
        }
        return widgets.get(number - 1);
    }

    /**
     * What the HUD overlays draw (texts), then the name tags of the other players in sight, each
     * with its colour and the player's scoreboard team, e.g. "bob (red, team factionwar_faction_a)".
     */
    private static void printHud(Minecraft minecraft) {
        for (String text : minecraft.renderHud().texts()) {
            Console.print("hud", null, text);
        }
        minecraft.renderNameTags().forEach((player, tag) -> {
            List<String> shown = new ArrayList<>();
            if (tag instanceof MutableComponent styled && styled.getStyle().color() != null) {
                shown.add(styled.getStyle().color().name().toLowerCase(Locale.ROOT));
            }
            if (player.getTeam() != null) {
                shown.add("team " + player.getTeam().getName());
            }
            Console.print("hud", null, "name tag: " + tag.getString() + (shown.isEmpty() ? "" : " (" + String.join(", ", shown) + ")"));
        });
    }
}

// Stand-in host output, not part of Minecraft: every line a player receives is printed and kept here.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final List<String> LINES = new ArrayList<>();

    private Console() {
    }

    /** Prints "[name] text", or "[name kind] text" when kind is given (actionbar, title, subtitle, sound). */
    public static synchronized void print(String playerName, String kind, String text) {
        String line = "[" + playerName + (kind == null ? "" : " " + kind) + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    /** Every line printed so far, in order. */
    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}

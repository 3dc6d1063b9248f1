// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, not the real class.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

/** Either literal text or a translation key with arguments, followed by appended siblings. */
public class MutableComponent implements Component {
    /**
     * Only the mod's en_us.json is read, so vanilla keys such as block.minecraft.set_spawn resolve
     * like unknown keys here, whereas Minecraft's own language file translates them.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills %s (next argument), %N$s (argument N) and %% in the en_us.json entry. */
    private String translate() {
        String pattern = Lang.ENTRIES.get(key);
        if (pattern == null) {
            if (args.length == 0) {
                return key;
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args) {
                shown.add(argString(arg));
            }
            // An unknown key with arguments shows the key followed by the list, e.g. "key[a, b]";
            // Minecraft shows just the key.
            return key + shown;
        }
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                value = index >= 0 && index < args.length ? argString(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /** The mod's English lang file from the classpath, read on first use; empty when absent. */
    private static final class Lang {
        static final Map<String, String> ENTRIES = load();

        private static Map<String, String> load() {
            Map<String, String> entries = new HashMap<>();
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/factionwar/lang/en_us.json")) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                // An unreadable file counts as no translations.
            }
            return entries;
        }
    }
}

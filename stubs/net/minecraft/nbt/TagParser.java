// Stand-in for Minecraft's net.minecraft.nbt.TagParser, not the real class.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

/** Reads the SNBT text that Tag.toString() writes. */
public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        Tag tag = parser.readValue();
        parser.skipSpace();
        if (!(tag instanceof CompoundTag compound) || parser.pos < text.length()) {
            throw parser.error("Expected one compound tag");
        }
        return compound;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipSpace();
        if (accept('{')) {
            CompoundTag compound = new CompoundTag();
            if (!accept('}')) {
                do {
                    String key = readString();
                    expect(':');
                    compound.put(key, readValue());
                } while (accept(','));
                expect('}');
            }
            return compound;
        }
        // Only I; and L; arrays are known; Minecraft also reads B; byte arrays, which fail here at
        // the semicolon.
        if (accept('[')) {
            boolean ints = text.startsWith("I;", pos);
            boolean longs = text.startsWith("L;", pos);
            pos += ints || longs ? 2 : 0;
            ListTag list = new ListTag();
            if (!accept(']')) {
                do {
                    list.add(readValue());
                } while (accept(','));
                expect(']');
            }
            if (ints) {
                int[] values = new int[list.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = list.get(i) instanceof IntTag tag ? tag.value() : badElement(list.get(i));
                }
                return new IntArrayTag(values);
            }
            if (longs) {
                long[] values = new long[list.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = list.get(i) instanceof LongTag tag ? tag.value() : badElement(list.get(i));
                }
                return new LongArrayTag(values);
            }
            return list;
        }
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String token = readString();
        return quoted ? StringTag.valueOf(token) : typed(token);
    }

    /** A number with its type suffix (b, L or none), true/false as bytes, else a string. */
    private static Tag typed(String token) {
        try {
            // Reads only byte, long and int numbers; Minecraft also reads s, f and d suffixes and
            // decimals, which stay strings here, as "1.5" does.
            if (token.matches("[-+]?\\d+[bB]")) {
                return new ByteTag(Byte.parseByte(token.substring(0, token.length() - 1)));
            }
            if (token.matches("[-+]?\\d+[lL]")) {
                return new LongTag(Long.parseLong(token.substring(0, token.length() - 1)));
            }
            if (token.matches("[-+]?\\d+")) {
                return new IntTag(Integer.parseInt(token));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(token);
        }
        if (token.equals("true") || token.equals("false")) {
            return new ByteTag((byte) (token.equals("true") ? 1 : 0));
        }
        return StringTag.valueOf(token);
    }

    private int badElement(Tag element) throws CommandSyntaxException {
        throw error("Wrong element in array: " + element);
    }

    /** A quoted string with backslash escapes, or a bare run of [A-Za-z0-9._+-]. */
    private String readString() throws CommandSyntaxException {
        skipSpace();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
            char quote = text.charAt(pos++);
            StringBuilder out = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                // Any character after a backslash is kept; Minecraft rejects escapes other than a
                // backslash or the quote.
                if (c == '\\' && pos < text.length()) {
                    c = text.charAt(pos++);
                }
                out.append(c);
            }
            expect(quote);
            return out.toString();
        }
        int start = pos;
        // Character.isLetterOrDigit also lets non-ASCII letters and digits through, which
        // Minecraft allows only in quoted strings.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected a value");
        }
        return text.substring(start, pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean accept(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!accept(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(Component.literal(message + " at position " + pos + ": " + text));
    }
}

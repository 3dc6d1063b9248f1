// Stand-in for Minecraft's net.minecraft.nbt.StringTag, not the real class.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public int getId() {
        return TAG_STRING;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** Double quotes, with backslash before every backslash and double quote. */
    static String quote(String text) {
        // Minecraft picks single quotes for text that holds double quotes.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.Component, not the real class.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved through the mod's en_us.json, siblings appended. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}

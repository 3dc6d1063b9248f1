// Stand-in for Minecraft's net.minecraft.core.Holder, not the real class.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}

// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType, not the real class.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String id;

    public DataComponentType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

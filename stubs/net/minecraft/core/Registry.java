// Stand-in for Minecraft's net.minecraft.core.Registry, not the real interface.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id; looking one up first fills the built-in registries (blocks, items, entity types). */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<String, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** A later registration under the same id replaces the earlier one (a host may load the mod twice in one JVM). */
    public <V extends T> V register(ResourceLocation id, V value) {
        // Minecraft's registry throws on a duplicate id; replacing happens only in this stub.
        T previous = byId.put(id.toString(), value);
        if (previous != null) {
            keys.remove(previous);
        }
        keys.put(value, id);
        return value;
    }

    /** The entry's id, or null when it was never registered. */
    public ResourceLocation getKey(T value) {
        BuiltInRegistries.bootstrap();
        return keys.get(value);
    }

    /** The entry with this id, or null when there is none. */
    public T get(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        return byId.get(id.toString());
    }
}

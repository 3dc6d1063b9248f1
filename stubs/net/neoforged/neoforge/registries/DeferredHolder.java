// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder, not the real class.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** The value registered under id, once its DeferredRegister has handled the RegisterEvent. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Not registered yet: " + id);
        }
        return value;
    }

    void bind(T value) {
        this.value = value;
    }
}

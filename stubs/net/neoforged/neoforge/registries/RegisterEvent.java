// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent, not the real class.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired once on the mod bus by the host; listeners put their entries into the built-in registries. */
public class RegisterEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, T value) {
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + registryKey.location());
        }
        registry.register(id, value);
    }
}

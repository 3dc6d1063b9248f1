// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, not the real class.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    /** The key of a registry itself, e.g. the dimension registry. */
    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    /** The key of an entry within the registry named by registryKey. */
    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location(), location);
    }
}

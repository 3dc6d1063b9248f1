// Stand-in for Minecraft's net.minecraft.core.HolderLookup, not the real interface.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while reading or writing saved data; the stand-in's registries are global. */
    interface Provider {
    }
}

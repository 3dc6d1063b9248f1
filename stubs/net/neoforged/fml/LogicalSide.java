// Stand-in for NeoForge's net.neoforged.fml.LogicalSide, not the real class.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    /**
     * NeoForge also offers isServer().
     */
    public boolean isClient() {
        return this == CLIENT;
    }
}

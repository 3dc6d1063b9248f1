// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.IKeyConflictContext, not the real interface.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    /** Whether a key with this context may fire in the client's present state. */
    boolean isActive();
}

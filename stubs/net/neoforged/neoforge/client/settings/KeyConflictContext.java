// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.KeyConflictContext, not the real enum.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    /** Active both in game and while a screen is open. */
    UNIVERSAL;

    @Override
    public boolean isActive() {
        return true;
    }
}

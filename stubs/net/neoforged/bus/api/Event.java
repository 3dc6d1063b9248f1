// Stand-in for NeoForge's net.neoforged.bus.api.Event, not the real class.
package net.neoforged.bus.api;

public abstract class Event {
    // Read and written only through ICancellableEvent.
    boolean canceled;
}

// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent, not the real class.
package net.neoforged.fml.event;

/** Marks the events that go to the mod bus, not to NeoForge.EVENT_BUS. */
public interface IModBusEvent {
}

// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge, not the real class.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus(false);

    private NeoForge() {
    }
}

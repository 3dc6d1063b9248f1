// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext, not the real class.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server side, the client's own player on the client side. */
    Player player();

    /** Runs the task at once: the stand-in has only one thread. */
    void enqueueWork(Runnable task);
}

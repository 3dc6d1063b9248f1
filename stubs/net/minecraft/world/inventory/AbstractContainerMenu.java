// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, not the real class.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** Resends the menu's slots to the client; the stand-in has no client-side copy to correct. */
    public void broadcastChanges() {
    }
}

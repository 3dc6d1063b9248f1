// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, not the real class.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/** The player the client plays as. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Player source) {
        super(source);
    }
}

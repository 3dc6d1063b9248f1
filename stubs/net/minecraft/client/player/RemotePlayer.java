// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer, not the real class.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/** Another player, as the client sees it. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(Player source) {
        super(source);
    }
}

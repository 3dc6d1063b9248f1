// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer, not the real class.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** The client's copy of a player on the server: same profile, and it follows that player's position. */
public abstract class AbstractClientPlayer extends Player {
    private final Player source;

    protected AbstractClientPlayer(Player source) {
        super(source.level(), source.getGameProfile());
        this.source = source;
        sync();
    }

    /** Takes the server player's position again. */
    public AbstractClientPlayer sync() {
        setPos(source.getX(), source.getY(), source.getZ());
        return this;
    }

    /** A client tick only counts and follows the server; the server player does the rest. */
    @Override
    public void tick() {
        tickCount++;
        sync();
    }

    /** Glowing is only seen: a change prints a "glow" line for the client's player. */
    @Override
    public void setGlowingTag(boolean glowing) {
        boolean changed = glowing != hasGlowingTag();
        super.setGlowingTag(glowing);
        LocalPlayer viewer = Minecraft.getInstance().player;
        if (changed && viewer != null) {
            // Printing is stub-only; Minecraft's setGlowingTag just sets the entity's glowing
            // flag.
            host.Console.print(viewer.getScoreboardName(), "glow", getScoreboardName() + (glowing ? " on" : " off"));
        }
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** The connection is gone; the player stays listed until the player list removes them. */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Moves the player into the level (leaving its current one) at the given position and rotation. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayer(this);
            setLevel(level);
            level.addPlayer(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    /** A null position clears the respawn point; with sendMessage a changed point is announced. Beds set it unforced. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        // Only the position is compared here; Minecraft also announces a change of dimension
        // alone.
        if (sendMessage && !pos.equals(respawnPosition)) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    /** True for a respawn point set by command or by a mod (forced), false for a bed or anchor. */
    public boolean isRespawnForced() {
        return respawnForced;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    /** Plays a sound only this player hears: prints a "sound" line with the sound's id. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        host.Console.print(getGameProfile().getName(), "sound", sound.getLocation().toString());
    }

    /** After the death event, everyone sees the death message. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        String name = getGameProfile().getName();
        // A fixed English message here; Minecraft sends the translated combat message, subject to
        // a game rule.
        server.getPlayerList().broadcastSystemMessage(Component.literal(source.getEntity() == null
                ? name + " died"
                : name + " was slain by " + source.getEntity().getName().getString()), false);
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private static final double PARTICLE_RANGE = 32.0D;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Where new players appear: x = z = 0 on top of the ground. */
    public BlockPos getSharedSpawnPos() {
        // Always at x = z = 0 here; Minecraft reads a stored spawn point that can be moved.
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    /** One game tick: the game time advances and every player in the level ticks. */
    public void tick() {
        gameTime++;
        for (ServerPlayer player : List.copyOf(players)) {
            player.tick();
        }
    }

    /** Particles are only seen in the real game: nothing is printed. Returns how many players are near enough to see them. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        int receivers = 0;
        for (ServerPlayer player : players) {
            if (sendParticles(player, particle, false, x, y, z, count, xDist, yDist, zDist, speed)) {
                receivers++;
            }
        }
        return receivers;
    }

    /** True when the player is within 32 blocks (512 with force) and would see the particles. */
    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        double dx = player.getX() - x;
        double dy = player.getY() - y;
        double dz = player.getZ() - z;
        double range = force ? 512.0D : PARTICLE_RANGE;
        return player.level() == this && dx * dx + dy * dy + dz * dz <= range * range;
    }
}

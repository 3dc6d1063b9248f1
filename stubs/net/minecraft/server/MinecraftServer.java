// Stand-in for Minecraft's net.minecraft.server.MinecraftServer, not the real class.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

/**
 * A server with one level, the overworld, on a world folder. Saved data is read from
 * <world>/data when first asked for, and stopServer() writes it back with the players' data.
 */
public class MinecraftServer {
    private final Path worldFolder;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameProfileCache profileCache;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldFolder.resolve("data"), registries));
        this.playerList = new PlayerList(this, worldFolder.resolve("playerdata"));
        this.profileCache = new GameProfileCache(worldFolder.resolve("usercache.txt"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists here; Minecraft also has the nether and the end.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** One server tick: every level (with its players) ticks. */
    public void tickServer() {
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /** Logs everyone out (saving their data), then writes all dirty saved data and the profile cache. */
    public void stopServer() {
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
        profileCache.save();
    }
}

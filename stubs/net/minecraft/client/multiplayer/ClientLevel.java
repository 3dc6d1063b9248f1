// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, not the real class.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;

/** The client's view of a server level: its players, with the others as client-side copies. */
public class ClientLevel {
    private final ServerLevel level;
    private final Map<UUID, RemotePlayer> remotePlayers = new HashMap<>();

    public ClientLevel(ServerLevel level) {
        this.level = level;
    }

    /** The players now in the level: the client's own as the LocalPlayer, each other one as its copy. */
    public List<Player> players() {
        LocalPlayer self = Minecraft.getInstance().player;
        List<Player> seen = new ArrayList<>();
        Map<UUID, RemotePlayer> still = new HashMap<>();
        // Read straight from the server level here; Minecraft's client level is filled from
        // network packets.
        for (Player player : level.players()) {
            UUID id = player.getUUID();
            if (self != null && id.equals(self.getUUID())) {
                seen.add(self);
                continue;
            }
            RemotePlayer copy = remotePlayers.get(id);
            if (copy == null) {
                copy = new RemotePlayer(player);
            }
            still.put(id, copy);
            seen.add(copy.sync());
        }
        remotePlayers.clear();
        remotePlayers.putAll(still);
        return seen;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }
}

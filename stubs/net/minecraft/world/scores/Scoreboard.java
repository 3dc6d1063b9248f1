// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard, not the real class.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Teams by name, and the one team each player (by scoreboard name) belongs to. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }

    /** Moves the player into the team, leaving any other; false when already in it. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam current = getPlayersTeam(playerName);
        if (current == team) {
            return false;
        }
        if (current != null) {
            removePlayerFromTeam(playerName, current);
        }
        teamsByPlayer.put(playerName, team);
        team.getPlayers().add(playerName);
        return true;
    }

    public void removePlayerFromTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(playerName);
        team.getPlayers().remove(playerName);
    }
}

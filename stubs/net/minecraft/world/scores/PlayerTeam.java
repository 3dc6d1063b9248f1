// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam, not the real class.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    /** The scoreboard names of the members. */
    public Collection<String> getPlayers() {
        return players;
    }
}

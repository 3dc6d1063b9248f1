// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam, not the real class.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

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

    public ChatFormatting getColor() {
        return color;
    }

    /** The name in the team's colour; unchanged with no team or no colour. */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        // Minecraft also adds the team's prefix and suffix here.
        MutableComponent formatted = Component.empty().append(name);
        return team == null || team.color == null ? formatted : formatted.withStyle(team.color);
    }

    /** The scoreboard names of the members. */
    public Collection<String> getPlayers() {
        return players;
    }
}

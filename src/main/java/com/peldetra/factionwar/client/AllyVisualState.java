/*
 * Client-side cache of each known player's faction and team names, keyed by UUID, which the glow
 * and nameplate handlers query. replaceAll swaps in a whole new set of entries, so players missing
 * from the new map are forgotten. A player with no entry, or with a null faction, never counts as
 * allied.
 */
package com.peldetra.factionwar.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AllyVisualState {

    private static final Map<UUID, PlayerRelationSnapshot> PLAYER_RELATIONS = new ConcurrentHashMap<>();

    private AllyVisualState() {
    }

    /**
     * Clear and putAll are two separate steps, so a reader on another thread may briefly see an
     * empty or partial map.
     */
    public static void replaceAll(Map<UUID, PlayerRelationSnapshot> snapshots) {
        PLAYER_RELATIONS.clear();
        PLAYER_RELATIONS.putAll(snapshots);
    }

    public static PlayerRelationSnapshot get(UUID playerId) {
        return PLAYER_RELATIONS.get(playerId);
    }

    /**
     * Faction names are compared case-sensitively, while team names below are compared ignoring
     * case.
     */
    public static boolean isSameFaction(UUID firstPlayerId, UUID secondPlayerId) {
        PlayerRelationSnapshot firstSnapshot = get(firstPlayerId);
        PlayerRelationSnapshot secondSnapshot = get(secondPlayerId);
        return firstSnapshot != null
                && secondSnapshot != null
                && firstSnapshot.factionName() != null
                && firstSnapshot.factionName().equals(secondSnapshot.factionName());
    }

    /**
     * The same-faction test runs first and guarantees that both snapshots are non-null before
     * teamName() is called.
     */
    public static boolean isSameTeam(UUID firstPlayerId, UUID secondPlayerId) {
        PlayerRelationSnapshot firstSnapshot = get(firstPlayerId);
        PlayerRelationSnapshot secondSnapshot = get(secondPlayerId);
        return isSameFaction(firstPlayerId, secondPlayerId)
                && firstSnapshot.teamName() != null
                && secondSnapshot.teamName() != null
                && firstSnapshot.teamName().equalsIgnoreCase(secondSnapshot.teamName());
    }

    public record PlayerRelationSnapshot(
            String factionName,
            String teamName
    ) {
    }
}

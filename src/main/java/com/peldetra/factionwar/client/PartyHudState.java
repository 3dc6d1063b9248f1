/*
 * Holds the party member list shown by the party HUD, which the chat channel HUD also reads for
 * its offset. The volatile reference is swapped whole on each update.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.PartyHudPayload;

import java.util.List;

public final class PartyHudState {

    private static volatile List<PartyHudPayload.MemberStatus> members = List.of();

    private PartyHudState() {
    }

    public static List<PartyHudPayload.MemberStatus> members() {
        return members;
    }

    public static void replace(List<PartyHudPayload.MemberStatus> updatedMembers) {
        // List.copyOf takes an immutable snapshot, so later changes to the caller's list don't
        // reach the HUD. It throws on a null list or null elements.
        members = List.copyOf(updatedMembers);
    }

    public static void clear() {
        members = List.of();
    }
}

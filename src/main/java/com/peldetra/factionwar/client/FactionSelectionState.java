/*
 * Keeps the latest faction-selection payload on the client and replaces it whole on each update. A
 * built-in default payload applies until the first update arrives.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.FactionSelectionStatePayload;

public final class FactionSelectionState {

    private static FactionSelectionStatePayload payload = new FactionSelectionStatePayload(
            false,
            0,
            0,
            true,
            true,
            "factionwar.faction.select.status.choose"
    );

    private FactionSelectionState() {
    }

    public static FactionSelectionStatePayload payload() {
        return payload;
    }

    public static boolean required() {
        return payload.required();
    }

    public static void update(FactionSelectionStatePayload updatedPayload) {
        // Stores the reference as given. Readers get whatever payload was stored last.
        payload = updatedPayload;
    }
}

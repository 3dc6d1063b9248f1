/*
 * Lets party screens receive the server's party screen state snapshot.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.PartyScreenDataPayload;

public interface PartyPayloadConsumer {
    void applyServerState(PartyScreenDataPayload payload);
}

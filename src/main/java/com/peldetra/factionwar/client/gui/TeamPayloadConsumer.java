/*
 * Lets a screen receive team data sent as TeamScreenDataPayload.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.TeamScreenDataPayload;

public interface TeamPayloadConsumer {
    void applyServerState(TeamScreenDataPayload payload);
}

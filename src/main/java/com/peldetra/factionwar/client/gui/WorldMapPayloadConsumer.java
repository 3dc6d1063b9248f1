package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.WorldMapPayload;

/**
 * Client callback for world map payloads.
 */
public interface WorldMapPayloadConsumer {
    /**
     * Receives world map data sent by the server.
     */
    void applyServerState(WorldMapPayload payload);
}

/*
 * Lifecycle state of a territory war; the build limits apply only while a war is ACTIVE.
 */
package com.peldetra.factionwar.world;

public enum TerritoryWarPhase {
    SCHEDULED,
    ACTIVE
}

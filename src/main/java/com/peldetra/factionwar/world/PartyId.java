/*
 * A value type wrapping a party name; equality compares the name only.
 */
package com.peldetra.factionwar.world;

public record PartyId(String name) {
}

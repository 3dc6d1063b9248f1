/*
 * Checks that an explosion spares the claimed blocks its cause may not break while still
 * destroying unclaimed ones.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Host;
import host.TestHost;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class TerritoryExplosionProtectionEventsTest {
    @Test
    void anExplosionSparesTheBlocksOfAClaimItsCauseMayNotBreakAndDestroysTheRest() {
        Host host = Claims.claimed("join ex1", "alice /faction admin set ex1 b");
        // The first blast sits on the claim's east edge at x 799 and is caused by ex1 of faction
        // b, so it straddles claimed and unclaimed ground. The second has no cause and lies wholly
        // inside the claim, and the third is caused by the owner.
        List<String> out = TestHost.run("explode 799 63 170 ex1", "explode 700 63 200", "explode 700 63 250 alice");
        // Both counts must be at least 1.
        assertTrue(out.get(0).matches("\\[world] explode 799 63 170: destroyed [1-9]\\d* blocks, [1-9]\\d* protected"), out.get(0));
        assertEquals("minecraft:stone", host.server().overworld().getBlockState(new BlockPos(798, 63, 170)).toString());
        assertEquals("minecraft:air", host.server().overworld().getBlockState(new BlockPos(801, 63, 170)).toString());
        assertTrue(out.get(1).startsWith("[world] explode 700 63 200: destroyed 0 blocks"), "no one's explosion breaks no claim");
        assertTrue(out.get(2).endsWith(" 0 protected"), "the owner's explosion breaks its own claim");
    }
}

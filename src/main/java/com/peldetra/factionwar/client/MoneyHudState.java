/*
 * Volatile holder for the balance shown on the money HUD.
 */
package com.peldetra.factionwar.client;

public final class MoneyHudState {

    private static volatile int balance;

    private MoneyHudState() {
    }

    public static int balance() {
        return balance;
    }

    public static void setBalance(int updatedBalance) {
        // Negative values are clamped to 0, so the HUD never shows a negative balance.
        balance = Math.max(0, updatedBalance);
    }

    public static void clear() {
        balance = 0;
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState, not the real class.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}

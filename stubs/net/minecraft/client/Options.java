// Stand-in for Minecraft's net.minecraft.client.Options, not the real class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    /** Key mappings registered through RegisterKeyMappingsEvent; only these receive key presses. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

// Stand-in for Minecraft's net.minecraft.client.KeyMapping, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final IKeyConflictContext context;
    private final int keyCode;
    private int clicks;

    /**
     * Name, type and category are dropped here; Minecraft's KeyMapping keeps them.
     */
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.context = context;
        this.keyCode = keyCode;
    }

    /** Host side: a press of the GLFW key keyCode; queues a click when it is this key and its context is active. */
    public void press(int keyCode) {
        if (keyCode == this.keyCode && context.isActive()) {
            clicks++;
        }
    }

    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}

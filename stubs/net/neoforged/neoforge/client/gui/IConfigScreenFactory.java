// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory, not the real interface.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Makes a mod's config screen; the host opens it for the `config` action. */
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen parent);
}

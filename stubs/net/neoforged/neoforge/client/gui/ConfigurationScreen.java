// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen, not the real class.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Lists every value of the mod's registered configs with an edit box; a typed whole number within
 * the value's range is applied at once. Done goes back to the parent screen.
 */
public class ConfigurationScreen extends Screen {
    private final Screen parent;
    private final List<ModConfigSpec.IntValue> values = new ArrayList<>();

    /**
     * NeoForge's screen also edits values that are not ints and saves the config when closed; this
     * one only changes values in memory.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.parent = parent;
        for (ModConfigSpec spec : mod.getConfigs().values()) {
            values.addAll(spec.getValues());
        }
    }

    @Override
    protected void init() {
        for (int i = 0; i < values.size(); i++) {
            ModConfigSpec.IntValue value = values.get(i);
            EditBox box = addRenderableWidget(new EditBox(font, width - 130, 40 + i * 24, 110, 20, Component.literal(value.getPath())));
            box.setValue(String.valueOf(value.getAsInt()));
            box.setResponder(text -> {
                try {
                    value.set(Integer.parseInt(text.trim()));
                } catch (IllegalArgumentException ignored) {
                    // Not a number, or out of range: the value stays as it was.
                }
            });
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
            .bounds(width / 2 - 100, height - 30, 200, 20)
            .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        for (int i = 0; i < values.size(); i++) {
            ModConfigSpec.IntValue value = values.get(i);
            int y = 40 + i * 24;
            graphics.drawString(font, value.getPath() + " = " + value.getAsInt() + " [" + value.getMin() + ".." + value.getMax() + "]", 20, y + 2, 0xFFFFFF);
            graphics.drawString(font, font.plainSubstrByWidth(value.getComment(), width - 170), 20, y + 12, 0x808080);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents, not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent BELL_BLOCK = sound("block.bell.use");
    public static final SoundEvent BELL_RESONATE = sound("block.bell.resonate");
    public static final Holder<SoundEvent> RAID_HORN = Holder.direct(sound("event.raid.horn"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(sound("ui.button.click"));
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = sound("ui.toast.challenge_complete");
    public static final SoundEvent UI_TOAST_IN = sound("ui.toast.in");

    private SoundEvents() {
    }

    /**
     * Builds the event without registering it, unlike Minecraft, which registers each sound in
     * BuiltInRegistries.SOUND_EVENT.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}

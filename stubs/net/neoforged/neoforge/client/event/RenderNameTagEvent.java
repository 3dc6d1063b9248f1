// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderNameTagEvent, not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Fired before an entity's name tag is drawn; listeners may replace the text shown. */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final Component originalContent;
    private Component content;

    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
        this.originalContent = content;
        this.content = content;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getOriginalContent() {
        return originalContent;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component content) {
        this.content = content;
    }
}

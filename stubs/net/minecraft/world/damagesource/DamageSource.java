// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A kind of damage (e.g. "player", "arrow", "explosion"), the entity that dealt it and the one responsible. */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    /**
     * Takes the message id directly; Minecraft's constructors take a damage type holder instead.
     */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private float absorptionAmount;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getMaxHealth() {
        return getType().maxHealth();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Math.max(0.0F, absorptionAmount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isAlive() {
        return !isDeadOrDying();
    }

    /** Takes the damage, absorption first; false when already dead or the amount is not positive. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        setHealth(health - (amount - absorbed));
        return true;
    }
}

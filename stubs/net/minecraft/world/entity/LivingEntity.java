// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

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

    /**
     * Fires LivingIncomingDamageEvent; unless cancelled, takes the damage (absorption first) and
     * dies when no health is left. False when already dead, cancelled or the amount is not positive.
     */
    public boolean hurt(DamageSource source, float amount) {
        // No invulnerability ticks, armor or other reduction apply here, unlike Minecraft's hurt.
        if (isDeadOrDying() || amount <= 0.0F || NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) {
            return false;
        }
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        setHealth(health - (amount - absorbed));
        showHurt(source, amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** How the damage is seen: only players print a line. */
    protected void showHurt(DamageSource source, float amount) {
    }

    /** Fires LivingDeathEvent for the killed entity. */
    public void die(DamageSource source) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }
}

// Stand-in for Minecraft's LivingEntity (not the real game): health, damage, death (posting LivingDeathEvent)
// and travel(Vec3) as simple walking, sprinting, gravity, jumping and swimming physics.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private volatile float health;
    public int hurtTime, invulnerableTime;
    private float yHeadRot;
    public float yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return getType().maxHealth(); }
    public boolean isInvulnerableTo(DamageSource source) { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any hit during the 10-tick window is refused; the game's window is 20 ticks and still
        // lets a stronger hit through in its first half.
        if (isInvulnerableTo(source) || isRemoved() || health <= 0 || invulnerableTime > 0) return false;
        invulnerableTime = 10;
        hurtTime = 10;
        // Damage comes straight off health, with no armor or effect reduction as in the game.
        setHealth(health - amount);
        Entity attacker = source.getEntity();
        if (attacker != null) {
            double kx = getX() - attacker.getX(), kz = getZ() - attacker.getZ(), len = Math.sqrt(kx * kx + kz * kz);
            if (len > 0) push(kx / len * 0.4, 0.4, kz / len * 0.4);
        }
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) remove(RemovalReason.KILLED);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {}
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public void swing(InteractionHand hand) {}

    public void setYHeadRot(float rot) { yHeadRot = rot; }

    public void jumpFromGround() { setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z); }

    @Override
    public void tick() {
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        travel(Vec3.ZERO);
    }

    /** input: x sideways (left +), y up (swim), z forward, relative to the yaw. */
    public void travel(Vec3 input) {
        boolean water = isInWater();
        double accel = water || !onGround() ? 0.02 : isSprinting() ? 0.13 : 0.1;
        double ix = input.x, iz = input.z, len = ix * ix + iz * iz;
        if (len > 1) { len = Math.sqrt(len); ix /= len; iz /= len; }
        double rad = Math.toRadians(getYRot()), sin = Math.sin(rad), cos = Math.cos(rad);
        Vec3 v = getDeltaMovement();
        double vy = v.y + (water && input.y > 0 ? 0.04 : 0);
        setDeltaMovement(v.x + (ix * cos - iz * sin) * accel, vy, v.z + (iz * cos + ix * sin) * accel);
        move(getDeltaMovement());
        v = getDeltaMovement();
        double friction = water ? 0.8 : onGround() ? 0.546 : 0.91;
        double ny = isNoGravity() ? v.y : water ? v.y * 0.8 - 0.02 : (v.y - 0.08) * 0.98;
        setDeltaMovement(v.x * friction, ny, v.z * friction);
    }
}

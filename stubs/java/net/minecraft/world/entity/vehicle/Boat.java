// Stand-in for Minecraft's Boat (not the real game): floats on water, moves by its delta movement and carries its passengers.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        double vy = level.getBlockState(blockPosition()).liquid() ? 0 : getDeltaMovement().y - 0.04;
        setDeltaMovement(getDeltaMovement().x, vy, getDeltaMovement().z);
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().x * 0.9, getDeltaMovement().y, getDeltaMovement().z * 0.9);
        for (Entity p : getPassengers()) p.setPos(getX(), getY() + 0.2, getZ());
    }
}

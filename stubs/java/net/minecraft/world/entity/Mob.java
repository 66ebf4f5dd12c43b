// Stand-in for Minecraft's mobs (not the real game): a living entity with no AI that the server ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
}

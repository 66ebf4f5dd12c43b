// Stand-in for Minecraft's ItemEntity (not the real game): a dropped stack that falls and can be picked up.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        setDeltaMovement(getDeltaMovement().x, getDeltaMovement().y - 0.04, getDeltaMovement().z);
        move(getDeltaMovement());
        double f = onGround() ? 0.5 : 0.98;
        setDeltaMovement(getDeltaMovement().x * f, getDeltaMovement().y * 0.98, getDeltaMovement().z * f);
    }

    /** Moves the stack into the player's inventory; the entity goes once nothing is left. */
    public void playerTouch(Player player) {
        if (isRemoved()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}

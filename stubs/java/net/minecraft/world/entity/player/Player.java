// Stand-in for Minecraft's Player (not the real game): inventory, hunger, abilities, attack and drop.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class Player extends LivingEntity {
    protected Inventory inventory = new Inventory();
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public double entityInteractionRange() { return 3.0; }
    public boolean canHarmPlayer(Player other) { return true; }
    public abstract void sendSystemMessage(Component message);

    @Override public Component getName() { return Component.literal(profile.getName()); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Hurts the target by the held item's attack damage. */
    public void attack(Entity target) {
        // No attack cooldown, critical hits or enchantments apply here, unlike the game's attack.
        target.hurt(new DamageSource(this), getMainHandItem().getItem().attackDamage());
    }

    /** Throws the stack ahead from eye height. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored and there is no random spread; in the game, a random throw
        // scatters the item in any direction.
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
        double rad = Math.toRadians(getYRot());
        e.setDeltaMovement(-Math.sin(rad) * 0.3, 0.1, Math.cos(rad) * 0.3);
        level.addFreshEntity(e);
        return e;
    }

    /** A player who dies stays in the world (there is no respawn screen here). */
    @Override
    public void die(DamageSource source) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }
}

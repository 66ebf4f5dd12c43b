// Stand-in for Minecraft's Item (not the real game): stack size, attack damage and food; eating happens at once.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;

public class Item {
    private final int maxStackSize;
    private final float attackDamage;
    private final FoodProperties food;

    public Item(int maxStackSize, float attackDamage, FoodProperties food) {
        this.maxStackSize = maxStackSize;
        this.attackDamage = attackDamage;
        this.food = food;
    }

    public int getMaxStackSize() { return maxStackSize; }
    public float attackDamage() { return attackDamage; }
    public FoodProperties food() { return food; }

    /** Using food eats one at once when the player is hungry; other items do nothing. */
    public InteractionResult use(Player player, InteractionHand hand) {
        if (food == null) return InteractionResult.PASS;
        if (!player.getFoodData().needsFood()) return InteractionResult.FAIL;
        player.getFoodData().eat(food.nutrition(), food.saturation());
        player.getItemInHand(hand).shrink(1);
        return InteractionResult.CONSUME;
    }

    public MutableComponent getName() { return Component.literal(displayName(toString())); }

    /** "oak_planks" becomes "Oak Planks". */
    public static String displayName(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }
}

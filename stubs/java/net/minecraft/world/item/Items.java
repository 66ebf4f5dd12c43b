// Stand-in for Minecraft's Items (not the real game): an item for every block but air and liquids,
// and the tools, weapons, armor, foods and boats the mod's jobs use.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register("minecraft:air", new Item(64, 1f, null));

    static {
        Blocks.AIR.hashCode();
        for (Map.Entry<ResourceKey<Block>, Block> e : BuiltInRegistries.BLOCK.entrySet()) {
            Block b = e.getValue();
            if (b.kind() != Block.Kind.AIR && b.kind() != Block.Kind.LIQUID)
                BuiltInRegistries.ITEM.register(e.getKey().location().toString(), new BlockItem(b));
        }
        // Minecraft also has golden tools and hoes; this stub registers neither.
        String[] tiers = {"wooden", "stone", "iron", "diamond", "netherite"};
        for (int i = 0; i < tiers.length; i++) {
            register(tiers[i] + "_pickaxe", new Item(1, 2f + i, null));
            register(tiers[i] + "_shovel", new Item(1, 2.5f + i, null));
            register(tiers[i] + "_axe", new Item(1, 7f + i / 2f, null));
            register(tiers[i] + "_sword", new Item(1, 4f + i, null));
        }
        // Minecraft also has leather, chainmail, golden and netherite armor; only iron and diamond
        // exist here.
        for (String tier : new String[]{"iron", "diamond"}) {
            register(tier + "_helmet", new ArmorItem(EquipmentSlot.HEAD));
            register(tier + "_chestplate", new ArmorItem(EquipmentSlot.CHEST));
            register(tier + "_leggings", new ArmorItem(EquipmentSlot.LEGS));
            register(tier + "_boots", new ArmorItem(EquipmentSlot.FEET));
        }
        register("apple", new Item(64, 1f, new FoodProperties(4, 2.4f)));
        register("bread", new Item(64, 1f, new FoodProperties(5, 6f)));
        register("cooked_beef", new Item(64, 1f, new FoodProperties(8, 12.8f)));
        register("cooked_porkchop", new Item(64, 1f, new FoodProperties(8, 12.8f)));
        for (String wood : new String[]{"oak", "spruce", "birch"}) register(wood + "_boat", new Item(1, 1f, null));
        register("stick", new Item(64, 1f, null));
    }

    public static final Item OAK_PLANKS = get("oak_planks");
    public static final Item SPRUCE_PLANKS = get("spruce_planks");
    public static final Item BIRCH_PLANKS = get("birch_planks");
    public static final Item JUNGLE_PLANKS = get("jungle_planks");
    public static final Item ACACIA_PLANKS = get("acacia_planks");
    public static final Item DARK_OAK_PLANKS = get("dark_oak_planks");
    public static final Item CHERRY_PLANKS = get("cherry_planks");
    public static final Item MANGROVE_PLANKS = get("mangrove_planks");
    public static final Item WOODEN_PICKAXE = get("wooden_pickaxe");
    public static final Item STONE_PICKAXE = get("stone_pickaxe");
    public static final Item IRON_PICKAXE = get("iron_pickaxe");
    public static final Item DIAMOND_PICKAXE = get("diamond_pickaxe");
    public static final Item NETHERITE_PICKAXE = get("netherite_pickaxe");
    public static final Item IRON_SHOVEL = get("iron_shovel");
    public static final Item DIAMOND_SHOVEL = get("diamond_shovel");
    public static final Item NETHERITE_SHOVEL = get("netherite_shovel");
    public static final Item IRON_AXE = get("iron_axe");
    public static final Item DIAMOND_AXE = get("diamond_axe");
    public static final Item NETHERITE_AXE = get("netherite_axe");
    public static final Item OAK_BOAT = get("oak_boat");

    private static void register(String id, Item item) { BuiltInRegistries.ITEM.register("minecraft:" + id, item); }

    private static Item get(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:" + id)); }
}

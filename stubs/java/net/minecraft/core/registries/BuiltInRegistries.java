// Stand-in for Minecraft's BuiltInRegistries (not the real game); filled by Blocks, Items and EntityType.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>("minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("minecraft:pig");
}

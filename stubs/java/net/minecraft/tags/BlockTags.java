// Stand-in for Minecraft's BlockTags (not the real game): the tags the mod asks for; Blocks assigns members.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.create("minecraft:logs");
    public static final TagKey<Block> LEAVES = TagKey.create("minecraft:leaves");
    public static final TagKey<Block> PLANKS = TagKey.create("minecraft:planks");
    public static final TagKey<Block> WOODEN_STAIRS = TagKey.create("minecraft:wooden_stairs");
    public static final TagKey<Block> WOODEN_SLABS = TagKey.create("minecraft:wooden_slabs");
}

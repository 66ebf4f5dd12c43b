// Stand-in for Minecraft's Blocks (not the real game): the blocks a superflat world and the mod's jobs need,
// several woods and the ores among them.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.Block.Kind.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

public class Blocks {
    public static final Block AIR = register("air", Block.Kind.AIR, 0);
    public static final Block STONE = register("stone", SOLID, 1.5f);
    public static final Block COBBLESTONE = register("cobblestone", SOLID, 2f);
    public static final Block DEEPSLATE = register("deepslate", SOLID, 3f);
    public static final Block DIRT = register("dirt", SOLID, 0.5f);
    public static final Block GRASS_BLOCK = register("grass_block", SOLID, 0.6f);
    public static final Block SAND = register("sand", SOLID, 0.5f);
    public static final Block GLASS = register("glass", SOLID, 0.3f);
    public static final Block BEDROCK = register("bedrock", SOLID, -1f);
    public static final Block WATER = register("water", LIQUID, 100f);
    public static final Block LAVA = register("lava", LIQUID, 100f);
    public static final Block SHORT_GRASS = register("short_grass", PLANT, 0f);
    public static final Block LEVER = register("lever", Block.Kind.LEVER, 0.5f);
    public static final Block OAK_DOOR = register("oak_door", DOOR, 3f);
    /**
     * Stairs and slabs are solid kinds here, so they collide as a full cube, unlike Minecraft's
     * stepped and half-height shapes.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", SOLID, 2f, BlockTags.WOODEN_STAIRS);
    public static final Block OAK_SLAB = register("oak_slab", SOLID, 2f, BlockTags.WOODEN_SLABS);

    static {
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "cherry", "mangrove"}) {
            register(wood + "_log", SOLID, 2f, BlockTags.LOGS);
            register(wood + "_leaves", SOLID, 0.2f, BlockTags.LEAVES);
            register(wood + "_planks", SOLID, 2f, BlockTags.PLANKS);
        }
        for (String ore : new String[]{"coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond"}) {
            register(ore + "_ore", SOLID, 3f);
            register("deepslate_" + ore + "_ore", SOLID, 4.5f);
        }
    }

    @SafeVarargs
    private static Block register(String id, Block.Kind kind, float destroySpeed, TagKey<Block>... tags) {
        return BuiltInRegistries.BLOCK.register("minecraft:" + id, new Block(kind, destroySpeed, tags));
    }
}

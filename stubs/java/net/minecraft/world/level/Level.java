// Stand-in for Minecraft's Level (not the real game): blocks, entities, heightmaps, time and weather of one world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.parse("minecraft:overworld"));
    private static final Holder<Biome> PLAINS = new Holder<>(ResourceKey.create(ResourceLocation.parse("minecraft:plains")), new Biome());

    public abstract BlockState getBlockState(BlockPos pos);
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);
    public abstract boolean addFreshEntity(Entity entity);
    /** The live entities of this level. */
    public abstract List<Entity> entities();
    public abstract MinecraftServer getServer();
    public abstract long getDayTime();
    public abstract boolean isRaining();
    public abstract boolean isThundering();

    /**
     * Both build limits are fixed here, whereas Minecraft takes the build range from the dimension
     * type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    /**
     * The dimension, biome and difficulty are fixed in this stub, while Minecraft reads them from
     * the world's own data.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }

    /** The highest y worth scanning in a column; the stand-in world knows it per column. */
    protected int topY(int x, int z) { return getMaxBuildHeight() - 1; }

    /**
     * Drops exactly one of the block's item at its centre and ignores the breaker, unlike
     * Minecraft, which rolls the block's loot.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        Item item = state.getBlock().asItem();
        if (drop && item != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The y above the top block that blocks motion (collision or liquid; leaves skipped for NO_LEAVES). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Each call scans the column down from topY instead of reading a stored heightmap.
        for (int y = topY(x, z); y >= getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState st = getBlockState(pos);
            if (type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && st.is(net.minecraft.tags.BlockTags.LEAVES)) continue;
            if (st.liquid() || !st.getCollisionShape(this, pos).isEmpty()) return y + 1;
        }
        return getMinBuildHeight();
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }
}

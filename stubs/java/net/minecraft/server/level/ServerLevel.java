// Stand-in for Minecraft's ServerLevel (not the real game): a superflat world (bedrock at y -64, dirt -63..-62,
// grass_block -61, air above) plus the blocks set since, its entities, time and weather.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Integer> columnTop = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private volatile long dayTime = 1000;
    private volatile boolean raining, thundering;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        int y = pos.getY();
        if (y == -64) return Blocks.BEDROCK.defaultBlockState();
        if (y == -63 || y == -62) return Blocks.DIRT.defaultBlockState();
        if (y == -61) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        blocks.put(pos, state);
        columnTop.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return true;
    }

    @Override protected int topY(int x, int z) { return Math.max(-61, columnTop.getOrDefault(column(x, z), -61)); }

    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    @Override public List<Entity> entities() { return entities; }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /**
     * This body is empty here, whereas the game sends the event to the players tracking the
     * entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {}

    /** One tick: time passes, entities other than players tick, removed ones leave. */
    public void tick() {
        dayTime++;
        for (Entity e : entities) if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    @Override public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    @Override public boolean isRaining() { return raining; }
    @Override public boolean isThundering() { return thundering; }

    /**
     * Only the two flags are kept. The durations that the game stores and counts down are ignored,
     * so the weather never changes by itself.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}

package net.lorreria.fakeplayer.tasks;

import java.util.ArrayList;
import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.ModBlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * DigAreaTask — breaks every block of a box, one at a time.
 *
 * The corners may be given in any order. Blocks are broken from the top layer down, so the bot
 * never digs away what stands above. Each block takes MineTask's dig time for the held item and
 * drops its items. Air, liquids and unbreakable blocks are skipped.
 *
 * Tree mode breaks only the logs of the box and leaves leaves and everything else alone.
 */
public class DigAreaTask implements BotTask {

    private final BlockPos from, to;
    private final boolean  treeOnly;

    /**
     * Collected on the first tick from the blocks present then. Each one is checked again when its
     * turn comes, so a block that has vanished meanwhile is skipped, not counted.
     */
    private List<BlockPos> targets   = null;
    private int            index     = 0;
    private int            broken    = 0;
    private int            breakTick = 0;

    public DigAreaTask(BlockPos from, BlockPos to) {
        this(from, to, false);
    }

    public DigAreaTask(BlockPos from, BlockPos to, boolean treeOnly) {
        this.from     = from;
        this.to       = to;
        this.treeOnly = treeOnly;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        if (targets == null) {
            targets = new ArrayList<>();
            int minX = Math.min(from.getX(), to.getX()), maxX = Math.max(from.getX(), to.getX());
            int minY = Math.min(from.getY(), to.getY()), maxY = Math.max(from.getY(), to.getY());
            int minZ = Math.min(from.getZ(), to.getZ()), maxZ = Math.max(from.getZ(), to.getZ());
            for (int y = maxY; y >= minY; y--)
                for (int x = minX; x <= maxX; x++)
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (breakable(level, pos)) targets.add(pos);
                    }
        }

        // Blocks that are gone by the time their turn comes cost no tick.
        while (index < targets.size() && !breakable(level, targets.get(index))) {
            index++; breakTick = 0;
        }
        if (index >= targets.size()) {
            bot.travel(Vec3.ZERO);
            return true;
        }

        // Aimed at and timed as MineTask digs: hardness × 30 / tool multiplier, at least 1 tick.
        if (MineTask.digBlock(bot, level, targets.get(index), ++breakTick)) {
            broken++;
            index++;
            breakTick = 0;
        }
        return false;
    }

    /**
     * Something to break: not air or liquid, not unbreakable (negative hardness, e.g. bedrock), and
     * a log when in tree mode.
     */
    private boolean breakable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.liquid()) return false;
        if (state.getDestroySpeed(level, pos) < 0) return false;
        return !treeOnly || ModBlockRegistry.logs().contains(state.getBlock());
    }

    @Override public String status() {
        if (targets == null) return "Осматриваю область...";
        return String.format(treeOnly ? "Рублю дерево: %d/%d" : "Копаю область: %d/%d", broken, targets.size());
    }
    @Override public String result() {
        if (targets == null) return treeOnly ? "chopped 0 logs" : "dug 0 blocks";
        return String.format(treeOnly ? "chopped %d of %d logs" : "dug %d of %d blocks", broken, targets.size());
    }
}

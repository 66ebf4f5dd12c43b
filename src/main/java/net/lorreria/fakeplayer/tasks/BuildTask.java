package net.lorreria.fakeplayer.tasks;

import java.util.ArrayList;
import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * BuildTask — places the held block at every free position of a simple shape.
 *
 * shape: floor  — one layer at y1 over the x/z rectangle
 *        wall   — every block of the box between the corners
 *        box    — the same, or only its outer faces when hollow
 *        column — x1 z1 from y1 to y2
 * Corners may be given in any order. Positions go bottom layer first, so each layer rests on the
 * one below.
 *
 * One block is placed per tick. Occupied positions (anything but air or liquid) are skipped.
 * When the held stack runs out, more of the same item is taken from the inventory; the task ends
 * when the shape is done or the blocks run out.
 */
public class BuildTask implements BotTask {

    private final String         shape;
    private final List<BlockPos> positions;

    /**
     * The item held on the first tick. Only this item is placed, also after a refill.
     */
    private Item    item     = null;
    private int     index    = 0;
    private int     placed   = 0;
    private boolean ranOut   = false;
    private boolean started  = false;

    public BuildTask(String shape, BlockPos from, BlockPos to, boolean hollow) {
        this.shape     = shape;
        this.positions = positions(shape, from.getX(), from.getY(), from.getZ(),
                                   to.getX(), to.getY(), to.getZ(), hollow);
    }

    /**
     * Number of positions of the shape, occupied or not. FakeBuildTool compares it with the
     * blocks in the inventory before it starts the task.
     */
    public static int countPositions(String shape, int x1, int y1, int z1, int x2, int y2, int z2, boolean hollow) {
        return positions(shape, x1, y1, z1, x2, y2, z2, hollow).size();
    }

    /**
     * The one position generator behind both countPositions and the task. An unknown shape has
     * no positions.
     */
    private static List<BlockPos> positions(String shape, int x1, int y1, int z1, int x2, int y2, int z2, boolean hollow) {
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);
        List<BlockPos> out = new ArrayList<>();
        switch (shape) {
            case "floor" -> {
                for (int x = minX; x <= maxX; x++)
                    for (int z = minZ; z <= maxZ; z++)
                        out.add(new BlockPos(x, y1, z));
            }
            case "wall", "box" -> {
                // Hollow only applies to box: a position is kept when it lies on one of the six
                // faces.
                boolean shell = hollow && shape.equals("box");
                for (int y = minY; y <= maxY; y++)
                    for (int x = minX; x <= maxX; x++)
                        for (int z = minZ; z <= maxZ; z++) {
                            if (shell && x != minX && x != maxX && y != minY && y != maxY
                                    && z != minZ && z != maxZ) continue;
                            out.add(new BlockPos(x, y, z));
                        }
            }
            case "column" -> {
                for (int y = minY; y <= maxY; y++)
                    out.add(new BlockPos(x1, y, z1));
            }
            default -> { }
        }
        return out;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        if (!started) {
            started = true;
            ItemStack held = bot.getMainHandItem();
            // FakeBuildTool selects the block before the task starts. Anything else ends the task
            // with nothing placed.
            if (held.isEmpty() || !(held.getItem() instanceof BlockItem)) {
                ranOut = true;
                return true;
            }
            item = held.getItem();
        }

        // Occupied positions cost no tick.
        while (index < positions.size() && !isFree(level.getBlockState(positions.get(index)))) index++;
        if (index >= positions.size()) return true;

        ItemStack held = bot.getMainHandItem();
        if (held.isEmpty() || !held.is(item)) {
            held = refill(bot);
            if (held.isEmpty()) {
                ranOut = true;
                return true;
            }
        }

        BlockPos pos = positions.get(index);
        double dx = pos.getX() + 0.5 - bot.getX();
        double dy = pos.getY() + 0.5 - bot.getEyeY();
        double dz = pos.getZ() + 0.5 - bot.getZ();
        float yaw   = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx*dx+dz*dz)));
        bot.setYRot(yaw); bot.yRotO = yaw; bot.setYHeadRot(yaw);
        bot.setXRot(pitch); bot.xRotO = pitch;
        bot.travel(Vec3.ZERO);

        level.setBlock(pos, ((BlockItem) item).getBlock().defaultBlockState(), Block.UPDATE_ALL);
        held.shrink(1);
        bot.swing(InteractionHand.MAIN_HAND);
        placed++;
        index++;
        return index >= positions.size();
    }

    private static boolean isFree(BlockState state) {
        return state.isAir() || state.liquid();
    }

    /**
     * Moves the next stack of the same item from slots 0-35 into the selected slot. Returns the
     * new held stack, or EMPTY when there is none left.
     */
    private ItemStack refill(FakePlayer bot) {
        Inventory inv = bot.getInventory();
        for (int i = 0; i < 36; i++) {
            if (i == inv.selected) continue;
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.is(item)) {
                // The selected slot is empty or holds something else; that is swapped into the
                // slot the refill came from, so nothing is lost.
                ItemStack old = inv.getItem(inv.selected);
                inv.setItem(inv.selected, s);
                inv.setItem(i, old);
                return bot.getMainHandItem();
            }
        }
        return ItemStack.EMPTY;
    }

    @Override public String status() {
        return String.format("Строю %s: %d/%d", shape, placed, positions.size());
    }
    @Override public String result() {
        if (ranOut)
            return String.format("ran out of blocks: placed %d of %d (%s)", placed, positions.size(), shape);
        return String.format("placed %d blocks (%s, %d positions)", placed, shape, positions.size());
    }
}

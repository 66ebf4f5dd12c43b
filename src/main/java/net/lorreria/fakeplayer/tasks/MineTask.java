package net.lorreria.fakeplayer.tasks;

import java.util.ArrayList;
import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * MineTask — digs a straight tunnel.
 *
 * direction: NORTH (-Z), SOUTH (+Z), EAST (+X), WEST (-X), DOWN (down)
 * length: number of blocks to dig
 *
 * For horizontal tunnels: 2 blocks high:
 *   1 block at feet level + 1 at head level.
 * Each step: the bot moves forward after both blocks are destroyed.
 *
 * For downward shafts: digs the blocks directly under the feet.
 */
public class MineTask implements BotTask {

    /**
     * Only DOWN changes Y. The others move along X or Z at a fixed height.
     */
    public enum Dir { NORTH, SOUTH, EAST, WEST, DOWN }

    private final Dir dir;
    private final int length;

    // breaking state (horizontal tunnel)
    // phase 0: dig top block (slice[step]+up), phase 1: dig bottom block (slice[step]), phase 2: move
    private int phase      = 0;
    /**
     * Counts the ticks spent on the current block. It is reset whenever a block breaks, so each
     * block's timing starts from zero.
     */
    private int breakTick  = 0;

    // pre-computed block positions per step
    private List<BlockPos> slices = null;

    private int step = 0;   // current block index

    private static final double ARRIVE_DIST = 0.8;

    public MineTask(Dir dir, int length) {
        this.dir    = dir;
        this.length = length;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        // Pre-compute the block positions in the first tick
        if (slices == null) {
            // Positions are fixed relative to where the bot stands on its first tick, not at
            // construction. Length 0 finishes at once. A negative length makes the ArrayList
            // constructor throw IllegalArgumentException.
            slices = new ArrayList<>(length);
            BlockPos origin = bot.blockPosition();
            for (int i = 1; i <= length; i++) {
                // EAST with length 3 from (10,64,5) gives (11,64,5), (12,64,5), (13,64,5). DOWN
                // gives (10,63,5), (10,62,5), (10,61,5).
                slices.add(origin.offset(dx(i), dir == Dir.DOWN ? -i : 0, dz(i)));
            }
        }

        if (step >= length) return true;

        if (dir == Dir.DOWN) {
            return tickShaft(bot, level);
        }

        BlockPos sliceBottom = slices.get(step);
        BlockPos sliceTop    = sliceBottom.above();

        // Destroy the top block first (head space), then the bottom (feet space)
        switch (phase) {
            case 0 -> {
                // A top block that is already air costs no dig ticks. The return makes phase 1
                // start on the next tick.
                if (level.getBlockState(sliceTop).isAir()) { phase = 1; breakTick = 0; return false; }
                if (digBlock(bot, level, sliceTop, ++breakTick)) { phase = 1; breakTick = 0; }
            }
            case 1 -> {
                if (level.getBlockState(sliceBottom).isAir()) { phase = 2; breakTick = 0; return false; }
                if (digBlock(bot, level, sliceBottom, ++breakTick)) { phase = 2; breakTick = 0; }
            }
            case 2 -> {
                double tx = sliceBottom.getX() + 0.5;
                double tz = sliceBottom.getZ() + 0.5;
                double ddx = tx - bot.getX(), ddz = tz - bot.getZ();
                double dist = Math.sqrt(ddx * ddx + ddz * ddz);

                // The bot must stand within 0.8 of the dug slice's centre before the next slice
                // starts. The next blocks are then one block ahead and within reach.
                if (dist <= ARRIVE_DIST) {
                    step++;
                    phase = 0;
                    if (step > 0 && step % 5 == 0)
                        BotTaskManager.botSay(bot, "Прокопал " + step + "/" + length + "...");
                    return false;
                }

                float yaw = (float) Math.toDegrees(Math.atan2(-ddx, ddz));
                bot.setYRot(yaw);  bot.yRotO = yaw;
                bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
                bot.setXRot(0);    bot.xRotO = 0;
                // Jumps over a ledge, for example when the tunnel floor rises.
                if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
                bot.setSprinting(false);
                bot.travel(new Vec3(0, 0, 1));
            }
        }
        return false;
    }

    private boolean tickShaft(FakePlayer bot, ServerLevel level) {
        if (step >= length) return true;

        BlockPos target = slices.get(step);
        // One step is counted per tick while falling through air. The step does not wait for the
        // bot to land.
        if (level.getBlockState(target).isAir()) {
            bot.travel(Vec3.ZERO); // let gravity drop the bot
            step++;
            return step >= length;
        }
        if (digBlock(bot, level, target, ++breakTick)) {
            breakTick = 0;
            step++;
        }
        return step >= length;
    }

    /**
     * Aims at the block and breaks it once breakTick, the ticks spent on it counting this one,
     * reaches its dig time. Shared with DigAreaTask.
     */
    static boolean digBlock(FakePlayer bot, ServerLevel level, BlockPos target, int breakTick) {
        double ddx = target.getX() + 0.5 - bot.getX();
        double ddz = target.getZ() + 0.5 - bot.getZ();
        // Aims from the eyes to the block centre. For a block straight below, horiz = 0 and ddy <
        // 0, so the pitch is +90°, looking straight down.
        double ddy = target.getY() + 0.5 - bot.getEyeY();
        double horiz = Math.sqrt(ddx * ddx + ddz * ddz);
        float yaw   = (float) Math.toDegrees(Math.atan2(-ddx, ddz));
        float pitch = (float) -Math.toDegrees(Math.atan2(ddy, horiz));
        bot.setYRot(yaw);   bot.yRotO = yaw;
        bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
        bot.setXRot(pitch); bot.xRotO = pitch;
        bot.travel(Vec3.ZERO);

        float hardness = level.getBlockState(target).getDestroySpeed(level, target);
        // Ticks = hardness × 30 / multiplier, at least 1. Zero hardness takes one tick; negative
        // hardness (bedrock) never breaks. Stone (1.5) takes 45 ticks by hand and 7 with an iron
        // pickaxe (1.5×30/6 = 7.5, truncated).
        int ticksNeeded = hardness < 0 ? Integer.MAX_VALUE : hardness == 0 ? 1 : Math.max(1, (int)(hardness * 30 / toolMultiplier(bot)));
        if (breakTick >= ticksNeeded) {
            // Drops the block's items, with the bot as the breaking entity.
            level.destroyBlock(target, true, bot);
            return true;
        }
        return false;
    }

    // tunnel coordinate deltas (1-based step)
    private int dx(int n) { return switch (dir) { case EAST -> n; case WEST -> -n; default -> 0; }; }
    private int dz(int n) { return switch (dir) { case SOUTH -> n; case NORTH -> -n; default -> 0; }; }

    /**
     * The divisor depends only on the held item, not on whether it suits the block. Any unlisted
     * item counts the same as an empty hand.
     */
    private static float toolMultiplier(FakePlayer bot) {
        ItemStack held = bot.getMainHandItem();
        if (held.isEmpty()) return 1f;
        if (held.is(Items.NETHERITE_PICKAXE) || held.is(Items.DIAMOND_PICKAXE)) return 8f;
        if (held.is(Items.IRON_PICKAXE))      return 6f;
        if (held.is(Items.STONE_PICKAXE))     return 4f;
        if (held.is(Items.WOODEN_PICKAXE))    return 2f;
        if (held.is(Items.NETHERITE_SHOVEL) || held.is(Items.DIAMOND_SHOVEL)) return 8f;
        if (held.is(Items.IRON_SHOVEL))       return 6f;
        if (held.is(Items.NETHERITE_AXE) || held.is(Items.DIAMOND_AXE)) return 8f;
        if (held.is(Items.IRON_AXE))          return 6f;
        return 1f;
    }

    @Override public String status() {
        return String.format("Копаю туннель %s: %d/%d", dir.name().toLowerCase(), step, length);
    }
    @Override public String result() {
        // Reports the requested length, not the current step count.
        return String.format("mined %d block tunnel %s", length, dir.name().toLowerCase());
    }
}

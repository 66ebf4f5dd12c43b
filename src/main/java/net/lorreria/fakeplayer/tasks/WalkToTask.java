package net.lorreria.fakeplayer.tasks;

import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.PathFinder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * WalkToTask — A* navigation to block coordinates.
 *
 * Behaviour:
 * - Computes an A* path; if found, follows waypoints
 * - If no path is found, backs up and replans, giving up after MAX_RETRIES failures
 * - When stuck, jumps, breaks obstacles in front, strafes and backs up before replanning
 * - Finishes when the goal is reached or when it gives up; result() describes the outcome.
 */
public class WalkToTask implements BotTask {

    /**
     * Arrival is measured horizontally only, so height differences are ignored.
     */
    private static final double ARRIVE_DIST   = 1.5;
    private static final double WAYPOINT_DIST = 1.8;
    private static final double SPRINT_DIST   = 10.0;
    private static final int    MAX_RETRIES   = 5;    // after 5 replans fail — give up

    private final double targetX, targetY, targetZ;

    private boolean          pathComputed = false;
    private List<BlockPos>   path         = null;
    private int              wpIndex      = 0;
    private int              retries      = 0;

    // stuck detection
    private double  lastSampleX  = Double.NaN, lastSampleZ  = Double.NaN;
    /**
     * The last position where movement was seen. The give-up check measures progress from here.
     */
    private double  progressX    = Double.NaN, progressZ    = Double.NaN;
    private int     stuckTicks   = 0;
    private int     stuckRetries = 0;   // phase-4 replans since movement was last seen
    private int     tickCounter  = 0;
    private int     strafeDir    = 1;   // contour direction left(+1) / right(-1)
    private int     backupTicks  = 0;   // remaining backup ticks
    /**
     * Stays "arrived" when the task ends because the path ran out, since those exits do not set a
     * message.
     */
    private String  resultMsg    = "arrived";

    public WalkToTask(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        double fx = targetX - bot.getX(), fz = targetZ - bot.getZ();
        double finalDist = Math.sqrt(fx * fx + fz * fz);
        if (finalDist <= ARRIVE_DIST) {
            resultMsg = String.format(
                "arrived at %.1f %.1f %.1f (target %.0f %.0f %.0f)",
                bot.getX(), bot.getY(), bot.getZ(), targetX, targetY, targetZ);
            bot.setSprinting(false);
            bot.travel(Vec3.ZERO);
            return true;
        }

        // ── Stuck detection ────────────────────────────────────────────────
        tickCounter++;
        // Samples once per second (20 ticks). The first sample only records a baseline, so stuck
        // detection starts after 40 ticks at the earliest.
        if (tickCounter % 20 == 0) {
            double bx = bot.getX(), bz = bot.getZ();
            if (!Double.isNaN(lastSampleX)) {
                double movedSq = (bx-lastSampleX)*(bx-lastSampleX) + (bz-lastSampleZ)*(bz-lastSampleZ);
                // 0.09 = 0.3², which avoids a square root.
                if (movedSq < 0.09) { // moved less than 0.3 blocks in 20 ticks
                    stuckTicks += 20;
                } else {
                    // Any real movement clears the stuck state and moves the progress point.
                    stuckTicks = 0;
                    stuckRetries = 0;
                    progressX = bx; progressZ = bz;
                }
            } else {
                progressX = bx; progressZ = bz;
            }
            lastSampleX = bx; lastSampleZ = bz;
        }

        // Active backup
        if (backupTicks > 0) {
            backupTicks--;
            bot.setSprinting(false);
            bot.setXRot(0); bot.xRotO = 0;
            bot.travel(new Vec3(0, 0, -0.6)); // -Z = back relative to yaw
            // After phase 3's backup the stuck time runs on; after a failed search it starts again.
            if (backupTicks == 0) { pathComputed = false; if (path == null) stuckTicks = 0; }
            return false;
        }

        // Stuck reactions
        if (stuckTicks > 0) {
            // stuckTicks grows in steps of 20. Phase 1 covers 20–60 (up to 3 still samples) and
            // phase 2 covers 80 and 100.
            if (stuckTicks < 80) {
                // Phase 1: jump + break obstacles in front of us
                if (bot.onGround() && tickCounter % 5 == 0) bot.jumpFromGround();
                breakBlocksInFront(bot, level, true);

            } else if (stuckTicks < 120) {
                // Phase 2: strafe sideways to bypass the obstacle
                if (bot.onGround()) bot.jumpFromGround();
                breakBlocksInFront(bot, level, true);
                bot.setSprinting(false);
                // Move at a 45° angle to the left/right of the target
                float strafeYaw = (float) Math.toDegrees(Math.atan2(-fx, fz)) + (strafeDir * 45f);
                bot.setYRot(strafeYaw); bot.yRotO = strafeYaw;
                bot.setYHeadRot(strafeYaw);
                // x is the sideways input, so this walks diagonally forward toward strafeDir's
                // side.
                bot.travel(new Vec3(strafeDir * 0.5, 0, 0.5));
                return false;

            } else if (stuckTicks < 200) {
                // Phase 3: back up + switch direction + replan. stuckTicks is kept, so phase 4
                // follows if the bot still does not move.
                strafeDir = -strafeDir;
                backupTicks = 15;
                pathComputed = false;
                return false;

            } else {
                // Phase 4: give up this path and replan
                stuckRetries++;
                // Bail if we've been stuck too long without progress across all retries
                if (stuckRetries >= MAX_RETRIES) {
                    // If the bot never moved, the progress point is NaN and progress counts as 0.
                    double distProgress = Double.isNaN(progressX) ? 0
                        : Math.sqrt((bot.getX()-progressX)*(bot.getX()-progressX) + (bot.getZ()-progressZ)*(bot.getZ()-progressZ));
                    // Once 1 block or more has been gained since the last progress point, stuckRetries
                    // may go past MAX_RETRIES without giving up.
                    if (distProgress < 1.0) { // no real progress anywhere → give up
                        resultMsg = String.format(
                            "blocked: cannot reach (%.0f %.0f %.0f) after %d attempts — at %.1f %.1f %.1f",
                            targetX, targetY, targetZ, stuckRetries, bot.getX(), bot.getY(), bot.getZ());
                        bot.setSprinting(false);
                        bot.travel(Vec3.ZERO);
                        return true;
                    }
                }
                // Falls through so a new path is computed on this same tick.
                pathComputed = false;
                stuckTicks = 0;
            }
        }

        // ── Path computation ───────────────────────────────────────────────
        if (!pathComputed) {
            // Set before the search so a path is planned only once per attempt.
            pathComputed = true;
            BlockPos start = bot.blockPosition();
            // containing floors each coordinate. A target of 10.5 / 64 / -3.5 gives block (10, 64,
            // -4).
            BlockPos goal  = BlockPos.containing(targetX, targetY, targetZ);
            path = PathFinder.findPath(level, start, goal);
            wpIndex = 0;
            if (path == null) {
                // On failure the bot backs up 20 ticks. When the backup ends, pathComputed is
                // cleared again, which schedules the retry.
                pathComputed = false;
                backupTicks = 20;
                retries++;
                // Counts consecutive failures, because a found path resets retries to 0. The fifth
                // failure in a row ends the task.
                if (retries >= MAX_RETRIES) {
                    resultMsg = String.format(
                        "blocked: no path to (%.0f %.0f %.0f) — at %.1f %.1f %.1f",
                        targetX, targetY, targetZ, bot.getX(), bot.getY(), bot.getZ());
                    bot.setSprinting(false);
                    bot.travel(Vec3.ZERO);
                    return true;
                }
                return false;
            }
            retries = 0; // path found — reset retry counter
        }

        // ── Waypoint following ─────────────────────────────────────────────
        if (path == null || wpIndex >= path.size()) {
            bot.setSprinting(false);
            bot.travel(Vec3.ZERO);
            return true;
        }

        BlockPos wp = path.get(wpIndex);
        double wdx = wp.getX() + 0.5 - bot.getX();
        double wdz = wp.getZ() + 0.5 - bot.getZ();
        double wdist = Math.sqrt(wdx * wdx + wdz * wdz);

        // Inside 1.8 blocks the bot moves to the next waypoint and aims at it on this same tick.
        if (wdist < WAYPOINT_DIST) {
            wpIndex++;
            // The last waypoint ends the task even if the goal is still beyond ARRIVE_DIST.
            if (wpIndex >= path.size()) {
                bot.setSprinting(false);
                bot.travel(Vec3.ZERO);
                return true;
            }
            wp = path.get(wpIndex);
            wdx = wp.getX() + 0.5 - bot.getX();
            wdz = wp.getZ() + 0.5 - bot.getZ();
        }

        float yaw = (float) Math.toDegrees(Math.atan2(-wdx, wdz));
        bot.setYRot(yaw); bot.yRotO = yaw;
        bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
        // Sprints only while more than 10 blocks from the final goal, not from the waypoint.
        bot.setSprinting(finalDist > SPRINT_DIST);

        // In water the bot pitches up and keeps an upward speed of at least 0.1, so it rises
        // instead of sinking.
        if (bot.isInWater()) {
            bot.setXRot(-20f); bot.xRotO = -20f;
            bot.setSwimming(true);
            bot.setDeltaMovement(bot.getDeltaMovement().x,
                                 Math.max(bot.getDeltaMovement().y, 0.1),
                                 bot.getDeltaMovement().z);
            bot.travel(new Vec3(0, 0.3, 1));
        } else {
            bot.setXRot(0); bot.xRotO = 0;
            bot.setSwimming(false);
            // Normal walking only clears soft blocks. Breaking solid terrain is left to the stuck
            // phases.
            if (bot.horizontalCollision) {
                breakBlocksInFront(bot, level, false);
                if (bot.onGround()) bot.jumpFromGround();
            }
            bot.travel(new Vec3(0, 0, 1));
        }
        return false;
    }

    @Override
    public String status() {
        // Shown before the first search and again after a failed search, while backing up.
        if (!pathComputed)
            return String.format("Ищу путь к (%.0f %.0f %.0f)…", targetX, targetY, targetZ);
        if (path == null)
            return String.format("Путь не найден к (%.0f %.0f %.0f)", targetX, targetY, targetZ);
        return String.format("Иду к (%.0f %.0f %.0f) [точка %d/%d]",
            targetX, targetY, targetZ, wpIndex + 1, path.size());
    }

    @Override
    public String result() { return resultMsg; }

    /**
     * Floors the target, so the +0.5 centres used by PatrolTask map back to the original block.
     */
    public BlockPos targetPos() {
        return BlockPos.containing(targetX, targetY, targetZ);
    }

    // ── Obstacle destruction ───────────────────────────────────────────────

    /**
     * Breaks obstacles in front of the bot (feet and head level), never bedrock or barriers.
     *
     * @param breakAny true  — break any block that has a collision shape (used in stuck modes)
     *                 false — only break "transparent" obstacles: leaves, grass, flowers,
     *                         vines, tall grass — NOT stone, dirt, wood and similar terrain
     */
    private void breakBlocksInFront(FakePlayer bot, ServerLevel level, boolean breakAny) {
        // Rounding snaps the facing to one of 8 neighbours. Yaw 0 gives (0,+1), yaw 90 gives
        // (-1,0), and yaw 45 gives (-1,+1).
        float yawRad = (float) Math.toRadians(bot.getYRot());
        int fx = (int) Math.round(-Math.sin(yawRad));
        int fz = (int) Math.round(Math.cos(yawRad));
        BlockPos feet = bot.blockPosition();

        // dy 0 is the feet level and dy 1 the head level.
        for (int dy = 0; dy <= 1; dy++) {
            BlockPos face = feet.offset(fx, dy, fz);
            BlockState state = level.getBlockState(face);
            // Air and liquids are never broken.
            if (state.isAir() || state.liquid()) continue;

            // The path is compared without its namespace, so any block whose path is "bedrock" or
            // "barrier" is also skipped.
            String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            if (id.equals("bedrock") || id.equals("barrier")) continue;

            if (breakAny) {
                // Stuck state: skip blocks without a collision shape,
                // they cannot be what blocks the bot
                if (state.getCollisionShape(level, face).isEmpty()) continue;
                level.destroyBlock(face, true, bot);
            } else {
                // Normal movement: break only "transparent" obstacles
                boolean soft = id.endsWith("_leaves")
                    || id.equals("short_grass") || id.equals("grass")
                    || id.equals("tall_grass") || id.endsWith("_fern")
                    || id.equals("vine") || id.equals("snow")
                    || id.endsWith("_flower") || id.endsWith("mushroom");
                if (soft) {
                    level.destroyBlock(face, true, bot);
                }
                // Other obstacles (stone etc.) are left alone while breakAny=false
            }
        }
    }
}

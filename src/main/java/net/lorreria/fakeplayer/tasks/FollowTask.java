package net.lorreria.fakeplayer.tasks;

import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.PathFinder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * FollowTask — following a player continuously via A*.
 *
 * Recalculates the path when the target moves 4 or more blocks away from the last planned position.
 * Within STOP_DIST of the player, comes to a halt and faces them.
 */
public class FollowTask implements BotTask {

    private static final double STOP_DIST   = 3.0;  // stop at this distance
    private static final double REPLAN_DIST = 4.0;  // replan if the player moved this far from lastTargetPos

    private final String targetName;
    private List<BlockPos>  path         = null;
    private int             wpIndex      = 0;
    private BlockPos        lastTargetPos = null;

    public FollowTask(String playerName) {
        this.targetName = playerName;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        ServerPlayer target = level.getServer().getPlayerList().getPlayerByName(targetName);
        // tick returning true ends the task, so a target who logs out or is removed stops the
        // follow instead of leaving it waiting.
        if (target == null || target.isRemoved()) return true; // player lost — finish

        double dist = bot.distanceTo(target);
        if (dist <= STOP_DIST) {
            // Close enough — just face the player
            double dx = target.getX() - bot.getX();
            double dz = target.getZ() - bot.getZ();
            // Yaw 0 faces +Z. A target due east (dx=1, dz=0) gives atan2(-1, 0) = -90°.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // The previous-tick rotation is set to the same value so the turn is not interpolated
            // from the old heading.
            bot.setYRot(yaw);  bot.yRotO = yaw;
            bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
            bot.travel(Vec3.ZERO);
            return false;
        }

        // Replan path if the player has moved far or nothing was planned yet
        BlockPos targetPos = target.blockPosition();
        // closerThan is strict, so a replan happens on the first tick and whenever the target
        // block is 4 or more blocks from the last planned goal.
        if (lastTargetPos == null || !lastTargetPos.closerThan(targetPos, REPLAN_DIST)) {
            lastTargetPos = targetPos;
            // A null path is allowed; the bot then steers straight at the player until the next
            // replan.
            path   = PathFinder.findPath(level, bot.blockPosition(), targetPos);
            wpIndex = 0;
        }

        // Pick the look-at point: next waypoint or raw player position
        double nextX, nextZ;
        if (path != null && wpIndex < path.size()) {
            BlockPos wp = path.get(wpIndex);
            double wdx = wp.getX() + 0.5 - bot.getX();
            double wdz = wp.getZ() + 0.5 - bot.getZ();
            // Same 1.8 waypoint radius as WalkToTask. The bot moves to the next waypoint before
            // reaching the block centre.
            if (Math.sqrt(wdx * wdx + wdz * wdz) < 1.8) wpIndex++;
            // When the path runs out it is dropped. Later ticks steer directly at the player until
            // the player moves far enough to force a replan.
            if (wpIndex >= path.size()) { path = null; return false; }
            wp = path.get(Math.min(wpIndex, path.size() - 1));
            nextX = wp.getX() + 0.5;
            nextZ = wp.getZ() + 0.5;
        } else {
            nextX = target.getX();
            nextZ = target.getZ();
        }

        double ndx = nextX - bot.getX();
        double ndz = nextZ - bot.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-ndx, ndz));
        bot.setYRot(yaw);  bot.yRotO = yaw;
        bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
        bot.setXRot(0);    bot.xRotO = 0;

        if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
        // Between 3 and 6 blocks the bot walks, and it sprints only beyond that.
        bot.setSprinting(dist > 6.0);
        bot.travel(new Vec3(0, 0, 1));
        return false;
    }

    @Override public String status() { return "Слежу за " + targetName; }
}

package net.lorreria.fakeplayer.tasks;

import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * PatrolTask - walks through waypoints in a loop until cancelled.
 *
 * Internally delegates to WalkToTask for each segment.
 * When a WalkToTask completes, PatrolTask starts a new WalkToTask
 * to the next point (cyclically).
 */
public class PatrolTask implements BotTask {

    private final List<BlockPos> waypoints;
    private int current = 0;

    private WalkToTask currentWalk = null;

    public PatrolTask(List<BlockPos> waypoints) {
        // The copy keeps later changes to the caller's list from affecting the patrol. List.copyOf
        // throws NullPointerException for a null list or null elements.
        this.waypoints = List.copyOf(waypoints);
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        // An empty list finishes at once. Otherwise the task never finishes by itself.
        if (waypoints.isEmpty()) return true;

        // Start a new segment walk if necessary
        if (currentWalk == null) {
            BlockPos wp = waypoints.get(current);
            // Aims at the block centre in X and Z. Y is passed as is.
            currentWalk = new WalkToTask(wp.getX() + 0.5, wp.getY(), wp.getZ() + 0.5);
        }

        // A WalkToTask that gives up also returns true, so an unreachable waypoint is skipped and
        // the loop goes on.
        boolean done = currentWalk.tick(bot, level);
        if (done) {
            // Arrived at waypoint current — move to next
            current = (current + 1) % waypoints.size();
            currentWalk = null;
        }
        return false; // patrol is never finished
    }

    @Override
    public String status() {
        // Math.max avoids a modulo by zero when the list is empty.
        int next = (current + 1) % Math.max(waypoints.size(), 1);
        return String.format("Патрулирую: точка %d/%d → %d",
            current + 1, waypoints.size(), next + 1);
    }
}

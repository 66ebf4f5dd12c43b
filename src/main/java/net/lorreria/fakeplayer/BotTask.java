package net.lorreria.fakeplayer;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Interface for bot tasks.
 *
 * BotTaskManager calls tick() every server tick while a task is active.
 * tick() returns true when the task has finished (success or failure);
 * the task is then removed from the manager.
 */
public interface BotTask {
    /**
     * Advance one server tick.
     * @return true = task completed / failed, false = still running
     */
    boolean tick(FakePlayer bot, ServerLevel level);

    /** Human-readable status line. */
    String status();

    /**
     * Short result line delivered to the caller.
     * Override for a richer summary than the status().
     */
    default String result() {
        // Without an override, the caller's future receives the same line that status() returns.
        return status();
    }
}

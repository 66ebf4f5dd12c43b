package net.lorreria.player;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.player.Input;

/**
 * Thread-safe movement command registry.
 *
 * Claude's MCP tool thread writes movement intents here.
 * ClaudeInput (running on the game thread) reads and applies them each tick.
 *
 * We use AtomicIntegers as tick counters: each write sets "ticksRemaining = N".
 * Each tick the counters are decremented and the input is applied while > 0.
 * A "stop" sets ticksRemaining = 0.
 */
public final class CommandQueue {
    private CommandQueue() {}

    /** Per-direction remaining-tick counters (read+written atomically). */
    private static final AtomicInteger ticksForward  = new AtomicInteger(0);
    private static final AtomicInteger ticksBackward = new AtomicInteger(0);
    private static final AtomicInteger ticksLeft     = new AtomicInteger(0);
    private static final AtomicInteger ticksRight    = new AtomicInteger(0);
    private static final AtomicInteger ticksJump     = new AtomicInteger(0);
    private static final AtomicInteger ticksSneak    = new AtomicInteger(0);
    private static final AtomicInteger ticksSprint   = new AtomicInteger(0);

    /** One-time actions waiting to run on the game thread (e.g., setYRot). */
    private static final ConcurrentLinkedQueue<Runnable> actions = new ConcurrentLinkedQueue<>();

    // ── Write API (called from tool execute() thread) ──────────────────────────

    /**
     * Set movement for {@code ticks} game ticks.
     * Direction: "forward" | "backward" | "left" | "right" | "jump" | "sneak" | "sprint" | "stop"
     */
    public static void move(String direction, int ticks) {
        // Each call replaces the counter and does not add to it: forward 40 then forward 10 leaves
        // 10. Unknown strings fall through with no effect.
        switch (direction) {
            case "forward"  -> ticksForward .set(ticks);
            case "backward" -> ticksBackward.set(ticks);
            case "left"     -> ticksLeft    .set(ticks);
            case "right"    -> ticksRight   .set(ticks);
            case "jump"     -> ticksJump    .set(ticks);
            case "sneak"    -> ticksSneak   .set(ticks);
            case "sprint"   -> ticksSprint  .set(ticks);
            case "stop"     -> stopAll();
        }
    }

    /**
     * Clears only the counters; actions already queued still run.
     */
    public static void stopAll() {
        ticksForward .set(0);
        ticksBackward.set(0);
        ticksLeft    .set(0);
        ticksRight   .set(0);
        ticksJump    .set(0);
        ticksSneak   .set(0);
        ticksSprint  .set(0);
    }

    /** Schedule a one-time action on the game thread (e.g., setYRot). */
    public static void scheduleAction(Runnable r) {
        // Safe to call from any thread. The action runs only when drainActions is next called.
        actions.add(r);
    }

    // ── Read/apply API (called on game thread) ──────────────────────────────────

    /**
     * Apply all active Claude movement commands to the given Input object,
     * decrementing tick counters. Called from ClaudeInput.tick().
     */
    public static void applyMovement(Input input) {
        // getAndUpdate returns the value before the decrement, so a counter of N applies input on
        // exactly N ticks and never goes below 0. The sum is clamped to [-1, 1]: with the forward
        // key held, forward stays at 1, and forward plus backward gives 0.
        if (ticksForward .getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.forwardImpulse = Math.max(-1.0F, Math.min(1.0F, input.forwardImpulse + 1.0F));
        if (ticksBackward.getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.forwardImpulse = Math.max(-1.0F, Math.min(1.0F, input.forwardImpulse - 1.0F));
        if (ticksLeft    .getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.leftImpulse    = Math.max(-1.0F, Math.min(1.0F, input.leftImpulse    + 1.0F));
        if (ticksRight   .getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.leftImpulse    = Math.max(-1.0F, Math.min(1.0F, input.leftImpulse    - 1.0F));
        // Jump and sneak are only ever set true, so a key the user holds is never cleared.
        if (ticksJump    .getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.jumping        = true;
        if (ticksSneak   .getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0)
            input.shiftKeyDown   = true;
    }

    /** True if sprint is still requested; consumes one tick of the sprint counter. */
    public static boolean isSprinting() {
        // Sprint is not applied in applyMovement. Each call uses up one tick, so it must be called
        // once per tick for the duration to match.
        return ticksSprint.getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0;
    }

    /** Drain and run all scheduled game-thread actions. */
    public static void drainActions() {
        // Actions added while draining also run in this pass, because polling continues until the
        // queue is empty.
        Runnable r;
        while ((r = actions.poll()) != null) r.run();
    }
}

/*
 * Tests CommandQueue without entering a world. Movement is observed by calling applyMovement on a
 * new Input once per simulated tick. onClient boots the client and runs each body on the client
 * thread. It calls stopAll and drainActions both before and after the body, so counters and queued
 * actions cannot carry over into the next test.
 */
package net.lorreria.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * CommandQueue's counters and actions. Each test runs on the client thread, so a world left open by
 * another test cannot tick the queue in between.
 */
class CommandQueueTest {

    private static void onClient(Runnable body) throws Exception {
        Minecraft mc = Main.boot();
        mc.submit(() -> {
            CommandQueue.stopAll();
            CommandQueue.drainActions();
            try {
                body.run();
            } finally {
                CommandQueue.stopAll();
                CommandQueue.drainActions();
            }
            return null;
        }).get(20, TimeUnit.SECONDS);
    }

    /** Applies one tick to a fresh Input. */
    private static Input tick() {
        Input in = new Input();
        CommandQueue.applyMovement(in);
        return in;
    }

    @Test
    void laterMoveReplacesTheCounterAndAppliesExactlyThatManyTicks() throws Exception {
        onClient(() -> {
            CommandQueue.move("forward", 40);
            // This replaces the earlier 40-tick forward instead of adding to it. Over the 6 ticks,
            // forward is therefore seen on 3 and jump on 2.
            CommandQueue.move("forward", 3);
            CommandQueue.move("jump", 2);
            int forward = 0, jumps = 0;
            for (int i = 0; i < 6; i++) {
                Input in = tick();
                if (in.forwardImpulse == 1.0F) forward++;
                if (in.jumping) jumps++;
            }
            assertEquals(3, forward);
            assertEquals(2, jumps);
        });
    }

    @Test
    void oppositeDirectionsCancelAndHeldKeysStayClamped() throws Exception {
        onClient(() -> {
            CommandQueue.move("forward", 1);
            CommandQueue.move("backward", 1);
            CommandQueue.move("left", 1);
            CommandQueue.move("right", 1);
            // Forward and backward for the same tick sum to zero, as do left and right.
            Input in = tick();
            assertEquals(0.0F, in.forwardImpulse);
            assertEquals(0.0F, in.leftImpulse);

            CommandQueue.move("forward", 1);
            Input held = new Input();
            held.forwardImpulse = 1.0F;
            // A key already held at 1.0 combined with a queued forward stays at 1.0 rather than
            // reaching 2.0.
            CommandQueue.applyMovement(held);
            assertEquals(1.0F, held.forwardImpulse);
        });
    }

    @Test
    void stopClearsCountersButQueuedActionsStillRun() throws Exception {
        onClient(() -> {
            List<String> ran = new ArrayList<>();
            CommandQueue.move("forward", 5);
            CommandQueue.move("sneak", 5);
            CommandQueue.move("sprint", 5);
            CommandQueue.scheduleAction(() -> ran.add("look"));
            // Stop clears every counter, including sneak and sprint, but leaves the scheduled
            // action queued for drainActions.
            CommandQueue.move("stop", 0);
            Input in = tick();
            assertEquals(0.0F, in.forwardImpulse);
            assertFalse(in.shiftKeyDown);
            assertFalse(CommandQueue.isSprinting());
            CommandQueue.drainActions();
            assertEquals(List.of("look"), ran);
        });
    }

    @Test
    void sprintIsConsumedOncePerCallNotByMovement() throws Exception {
        onClient(() -> {
            CommandQueue.move("sprint", 2);
            tick();
            tick();
            // A sprint of 2 gives exactly two true reads, however many ticks pass in between. The
            // third read is false.
            assertTrue(CommandQueue.isSprinting());
            assertTrue(CommandQueue.isSprinting());
            assertFalse(CommandQueue.isSprinting());
        });
    }
}

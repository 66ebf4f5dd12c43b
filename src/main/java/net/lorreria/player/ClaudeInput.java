package net.lorreria.player;

import net.minecraft.client.Options;
import net.minecraft.client.player.KeyboardInput;

/**
 * Extends KeyboardInput and injects Claude's movement commands
 * on top of the keyboard state on every game tick.
 *
 * super.tick() is called first, then Claude's requested state is applied.
 */
public class ClaudeInput extends KeyboardInput {

    public ClaudeInput(Options options) {
        super(options);
    }

    /**
     * Order matters. The base tick rewrites impulses from the keyboard, so commands applied after
     * it add on top; applied earlier, they would be overwritten.
     */
    @Override
    public void tick(boolean slowDown, float movementMultiplier) {
        // Let the base read real keyboard state (handles WASD normally)
        super.tick(false, movementMultiplier);

        // Override with Claude's commands on top
        CommandQueue.applyMovement(this); // mutates leftImpulse / forwardImpulse / jumping / shiftKeyDown
        // The sneak slowdown is applied last, so it also slows Claude's impulses.
        if (slowDown) { leftImpulse *= movementMultiplier; forwardImpulse *= movementMultiplier; }
    }
}

// Stand-in for Minecraft's KeyboardInput (not the real game): reads the held movement keys, and none is held here.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    public KeyboardInput(Options options) {}

    @Override
    public void tick(boolean slowDown, float movementMultiplier) {
        jumping = shiftKeyDown = false;
        forwardImpulse = 0;
        leftImpulse = 0;
        if (slowDown) { leftImpulse *= movementMultiplier; forwardImpulse *= movementMultiplier; }
    }
}

// Stand-in for Minecraft's KeyboardInput (not the real game): reads the held movement keys, and none is held here.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) { this.options = options; }

    @Override
    public void tick(boolean slowDown, float movementMultiplier) {
        up = down = left = right = jumping = shiftKeyDown = false;
        forwardImpulse = 0;
        leftImpulse = 0;
    }
}

// Stand-in for Minecraft's Input (not the real game): the movement a client player asks for this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean jumping, shiftKeyDown;

    public void tick(boolean slowDown, float movementMultiplier) {}

    public boolean hasForwardImpulse() { return forwardImpulse > 1.0E-5F; }
}

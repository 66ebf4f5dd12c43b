package net.lorreria.events;

import net.lorreria.player.ClaudeInput;
import net.lorreria.player.CommandQueue;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Applies Claude's queued control of the local player on every client tick.
 */
public class PlayerControlHandler {

    /** True while sprinting was switched on by a sprint command rather than by the user. */
    private static boolean claudeSprinting = false;

    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // A new player object (world join, respawn) comes with a plain KeyboardInput, so the
        // input is swapped on every tick where it is not ours yet.
        if (!(mc.player.input instanceof ClaudeInput)) {
            mc.player.input = new ClaudeInput(mc.options);
        }

        CommandQueue.drainActions();

        // isSprinting() consumes one tick of the sprint counter, so it is called exactly once
        // per tick. When the counter runs out, only a sprint started here is ended; a sprint the
        // user started with the keyboard is left alone.
        if (CommandQueue.isSprinting()) {
            mc.player.setSprinting(true);
            claudeSprinting = true;
        } else if (claudeSprinting) {
            mc.player.setSprinting(false);
            claudeSprinting = false;
        }
    }
}

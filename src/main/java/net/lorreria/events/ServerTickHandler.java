package net.lorreria.events;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives bot tasks on the server tick.
 *
 * While the bot is idle and not riding anything, travel(Vec3.ZERO) is called
 * so that vanilla physics (e.g. gravity) still apply to it.
 */
public class ServerTickHandler {

    public static void onServerTick(ServerTickEvent.Pre event) {
        // Tasks tick first, so a task that finishes this tick lets the idle physics below run in
        // the same tick.
        BotTaskManager.tick();

        FakePlayer bot = FakePlayerManager.getBot();
        // Skipped while a task is running, since the task drives movement then, and while riding.
        if (bot != null && !bot.isRemoved() && !BotTaskManager.isBusy() && !bot.isPassenger()) {
            bot.travel(Vec3.ZERO);
        }
    }
}

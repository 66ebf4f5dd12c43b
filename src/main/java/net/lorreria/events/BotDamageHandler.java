package net.lorreria.events;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Listens to LivingDeathEvent.
 * Used to detect bot death.
 */
public class BotDamageHandler {

    /**
     * Compared by reference, so only the entity currently returned by getBot() counts as the bot
     * dying.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() == FakePlayerManager.getBot()) {
            FakePlayerManager.onBotDied();
        }
    }
}

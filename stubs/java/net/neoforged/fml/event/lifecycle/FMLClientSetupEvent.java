// Stand-in for FML's FMLClientSetupEvent (not the real loader): queued work runs after the event, on the launcher's thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable r) {
        work.add(r);
        return CompletableFuture.completedFuture(null);
    }

    /** Called by the launcher once every listener has run. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
    }
}

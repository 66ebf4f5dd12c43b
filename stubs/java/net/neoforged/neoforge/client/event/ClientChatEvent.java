// Stand-in for NeoForge's ClientChatEvent (not the real loader): a chat line the local player typed, before it is sent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatEvent extends Event implements ICancellableEvent {
    private final String message;

    public ClientChatEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}

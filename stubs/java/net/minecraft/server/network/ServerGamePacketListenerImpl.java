// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real game): a player's connection. There is no
// network here: packets go nowhere, and system messages reach the client's chat only for the local player.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final Consumer<Component> toClient;

    public ServerGamePacketListenerImpl(Consumer<Component> toClient) { this.toClient = toClient; }

    public void send(Packet<?> packet) {}

    public void sendSystemMessage(Component message) {
        if (toClient != null) toClient.accept(message);
    }
}

// Stand-in for Minecraft's ClientPacketListener (not the real game): sends the local player's chat and commands to
// the integrated server, where chat is broadcast as "<name> text".
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void sendChat(String message) {
        server.execute(() -> server.getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getName().getString() + "> " + message), false));
    }

    public void sendCommand(String command) {
        server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/" + command));
    }
}

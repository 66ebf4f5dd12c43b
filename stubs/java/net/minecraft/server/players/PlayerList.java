// Stand-in for Minecraft's PlayerList (not the real game): the players who joined, by name, and broadcasts to all.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.overworld().addFreshEntity(player);
        broadcastSystemMessage(Component.literal(player.getName().getString() + " joined the game"), false);
    }

    /**
     * The overlay flag is ignored here; the game shows overlay messages above the hotbar rather
     * than in chat.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        LoggerFactory.getLogger("Server").info("[Chat] {}", message.getString());
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }
}

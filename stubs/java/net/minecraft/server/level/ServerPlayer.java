// Stand-in for Minecraft's ServerPlayer (not the real game): a player on the server; it moves only by its own travel
// calls (the local player's by its client).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.slf4j.LoggerFactory;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection =
            new ServerGamePacketListenerImpl(m -> LoggerFactory.getLogger("Server").info("[to {}] {}", getName().getString(), m.getString()));
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level; }

    /**
     * Only stores the mode; the game's version also updates abilities such as flight and tells the
     * client and other players.
     */
    public boolean setGameMode(GameType mode) {
        boolean changed = gameMode != mode;
        gameMode = mode;
        return changed;
    }

    @Override public void sendSystemMessage(Component message) { connection.sendSystemMessage(message); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, serverLevel(), getName().getString()); }
}

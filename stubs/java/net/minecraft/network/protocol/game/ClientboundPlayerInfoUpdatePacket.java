// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket (not the real game).
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<ServerPlayer> players) implements Packet<Object> {
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        // Only the players are kept here, without the game's per-player actions and entries.
        return new ClientboundPlayerInfoUpdatePacket(List.copyOf(players));
    }
}

// Stand-in for Minecraft's IntegratedServer (not the real game): the singleplayer server, which pauses while a pause
// screen is open unless the world is open to LAN.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private volatile boolean published;

    public IntegratedServer(Minecraft minecraft) { this.minecraft = minecraft; }

    public boolean isPublished() { return published; }
    public void publishServer() { published = true; }

    @Override protected boolean isPaused() {
        return !published && minecraft.screen != null && minecraft.screen.isPauseScreen();
    }
}

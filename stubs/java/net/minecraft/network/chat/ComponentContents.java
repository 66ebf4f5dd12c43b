// Stand-in for Minecraft's ComponentContents (not the real game).
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}

// Stand-in for Minecraft's GuiEventListener (not the real game): a screen child that takes clicks.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double x, double y, int button) { return false; }
}

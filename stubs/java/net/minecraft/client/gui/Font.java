// Stand-in for Minecraft's Font (not the real game): a fixed 6-pixel advance, drawn with a system monospace font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }
}

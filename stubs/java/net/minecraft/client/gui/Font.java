// Stand-in for Minecraft's Font (not the real game): text is drawn with a system monospace font 8 GUI pixels high,
// and measured with the same font.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static final FontMetrics METRICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT.deriveFont(80f));

    public int width(String text) { return (int) Math.ceil(METRICS.stringWidth(text) / 10.0); }
    public int width(Component text) { return width(text.getString()); }
}

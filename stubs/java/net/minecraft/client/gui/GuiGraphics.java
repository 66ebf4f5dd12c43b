// Stand-in for Minecraft's GuiGraphics (not the real game): draws onto an image (GUI pixels times the scale), so that
// the open screen can be saved as a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D g;
    private final int scale;

    public GuiGraphics(BufferedImage image, int scale) {
        this.g = image.createGraphics();
        this.scale = scale;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(Font.AWT.deriveFont(8f * scale));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // As in the game, a colour given without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, (x + 1) * scale, (y + 8) * scale);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x * scale, (y + 7) * scale);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}

package net.lorreria.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Square LorreRia logo button placed beside the title and pause menu buttons.
 *
 * The logo is drawn from filled rectangles (no texture): a frame that lights up on hover and an
 * "L" mark scaled to the button size.
 */
public class ClaudeLogoButton extends Button {

    public ClaudeLogoButton(int x, int y, int size, Runnable onPress) {
        // The message is not drawn, but it names the button for narration and label lookups.
        super(x, y, size, size, Component.translatable("lorreria.gui.title"),
              btn -> onPress.run(), DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), s = getWidth();

        // Frame, then the inner background over all but its outer pixel
        g.fill(x, y, x + s, y + s, isHoveredOrFocused() ? 0xFF55FFFF : 0xFF555577);
        g.fill(x + 1, y + 1, x + s - 1, y + s - 1, 0xFF1A1A2E);

        // "L" mark: at size 24 the stroke is 3px and the letter spans (7,6) to (18,18).
        int pad = s / 4;
        int stroke = Math.max(2, s / 8);
        int left = x + pad + 1, top = y + pad, right = x + s - pad, bottom = y + s - pad;
        g.fill(left, top, left + stroke, bottom, 0xFF55FFFF);
        g.fill(left, bottom - stroke, right, bottom, 0xFF55FFFF);
    }
}

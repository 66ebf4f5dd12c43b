// Stand-in for Minecraft's Checkbox (not the real game): a box that toggles when pressed, with its label beside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private final Font font;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected) {
        super(x, y, 17 + 4 + font.width(message), 17, message);
        this.font = font;
        this.selected = selected;
    }

    public static Builder builder(Component message, Font font) { return new Builder(message, font); }

    public boolean selected() { return selected; }

    @Override public void onPress() { selected = !selected; }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The box is drawn as plain filled rectangles here, unlike Minecraft, which draws its
        // checkbox sprites.
        g.fill(getX(), getY(), getX() + 17, getY() + 17, 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + 16, getY() + 16, 0xFF000000);
        if (selected) g.fill(getX() + 4, getY() + 4, getX() + 13, getY() + 13, 0xFFFFFFFF);
        g.drawString(font, getMessage().getString(), getX() + 21, getY() + 5, 0xFFE0E0E0, true);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y;
        private boolean selected;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder selected(boolean selected) { this.selected = selected; return this; }
        public Checkbox build() { return new Checkbox(x, y, message, font, selected); }
    }
}

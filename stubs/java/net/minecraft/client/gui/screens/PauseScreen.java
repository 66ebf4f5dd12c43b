// Stand-in for Minecraft's PauseScreen (not the real game): Back to Game, and Save and Quit to Title which leaves the world.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) { super(Component.translatable("menu.game")); }

    @Override
    protected void init() {
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> minecraft.disconnect())
                .bounds(width / 2 - 102, y + 96, 204, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 40, 0xFFFFFFFF);
    }
}

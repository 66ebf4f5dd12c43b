// Stand-in for Minecraft's TitleScreen (not the real game): Singleplayer enters a new world; Quit Game quits.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        // Singleplayer enters a new world at once here, unlike Minecraft, which first opens the
        // world selection screen.
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> minecraft.createWorld())
                .bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
                .bounds(width / 2 - 100, y + 48, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, "MINECRAFT (stand-in)", width / 2, 30, 0xFFFFFFFF);
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }
}

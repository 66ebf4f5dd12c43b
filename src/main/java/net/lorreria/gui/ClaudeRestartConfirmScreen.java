package net.lorreria.gui;

import net.lorreria.LorreRiaMod;
import net.lorreria.config.ClaudeDesktopConfig;
import net.lorreria.config.ModStateConfig;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shown after the Minecraft key has been added to the Claude Desktop config.
 *
 * The player must restart Claude Desktop for the MCP server to be picked up.
 * We offer to do it automatically, or they can do it manually.
 *
 * Choices:
 *  [Restart Claude]     → restart Claude Desktop
 *  [I'll restart manually] → dismiss
 */
public class ClaudeRestartConfirmScreen extends Screen {

    private final Screen parent;

    public ClaudeRestartConfirmScreen(Screen parent) {
        super(Component.translatable("lorreria.gui.restart.header"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        // The panel drawn in render spans height/2-60 to height/2+50. The buttons at
        // panelBottom-20 end 5px above its bottom edge, so the two must change together.
        int panelBottom = height / 2 + 45;

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.restart.yes"),
            btn -> {
                // First run is marked done before the restart is attempted, so it is recorded
                // whatever the restart returns.
                ModStateConfig.setFirstRunDone(true); // key was added, mark done
                boolean ok = ClaudeDesktopConfig.restartClaudeDesktop();
                // A failed restart is only logged. The screen closes the same way in both
                // outcomes.
                if (!ok) {
                    // Claude Desktop not found — just log it; the screen closes
                    // and the player restarts manually
                    LorreRiaMod.LOGGER.info("[LorreRia] Claude Desktop not found — " +
                        "user must restart it manually.");
                }
                minecraft.setScreen(parent);
            }
        ).bounds(cx - 115, panelBottom - 20, 110, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.restart.manual"),
            btn -> {
                // The manual choice records the same first-run flag as the automatic restart.
                ModStateConfig.setFirstRunDone(true);
                minecraft.setScreen(parent);
            }
        ).bounds(cx + 5, panelBottom - 20, 110, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC0000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);

        int pw = 320, ph = 110;
        int px = (width  - pw) / 2;
        int py = height / 2 - 60;

        g.fill(px, py, px + pw, py + ph, 0xFF111111);
        g.fill(px,        py,      px + pw, py + 1,     0xFF555555);
        g.fill(px,        py+ph-1, px + pw, py + ph,    0xFF555555);
        g.fill(px,        py,      px + 1,  py + ph,    0xFF555555);
        g.fill(px + pw-1, py,      px + pw, py + ph,    0xFF555555);

        int cx = width / 2;
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.restart.header"),
            cx, py + 12, 0xFFFF55);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.restart.line1"),
            cx, py + 32, 0xEEEEEE);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.restart.line2"),
            cx, py + 44, 0xEEEEEE);

        // Drawn directly: Screen.render would draw the background again, over the panel.
        for (var c : children()) if (c instanceof Renderable r) r.render(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

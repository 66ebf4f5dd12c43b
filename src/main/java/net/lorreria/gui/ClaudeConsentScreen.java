package net.lorreria.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorreria.mcp.McpAccessManager;
import net.lorreria.mcp.ServerVerification;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Consent screen asking the player whether LorreRia access should be enabled.
 *
 * The player must explicitly choose "Claude Mode" to enable it; declining or
 * pressing Escape leaves MCP access disabled.
 */
public class ClaudeConsentScreen extends Screen {

    private final Screen parent;

    private static final int PW = 330;
    private static final int PH = 120;

    public ClaudeConsentScreen(Screen parent) {
        super(Component.translatable("lorreria.gui.title"));
        this.parent = parent;
    }

    private int px() { return (width  - PW) / 2; }
    private int py() { return (height - PH) / 2; }

    @Override
    protected void init() {
        int px = px();
        int py = py();
        // The buttons span py+86 to py+106, below the separator drawn at py+78 in render and 14px
        // above the panel's bottom edge.
        int btnY = py + PH - 34; // single row, well within frame
        // Check: 16 + 141 + 16 + 141 + 16 = 330, so the right button ends 16px inside the right
        // border.
        int halfW = 141;          // (PW - 3*16 gap) / 2

        // Left: Claude Mode — enable MCP access
        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.consent.enable"),
            btn -> {
                // Access is switched on before the screen closes, so the parent screen already
                // sees the new state.
                McpAccessManager.enable();
                minecraft.setScreen(parent);
            }
        ).bounds(px + 16, btnY, halfW, 20).build());

        // Right: Player Mode — MCP stays OFF
        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.consent.decline"),
            btn -> {
                // Declining calls disable() even if access was on before, so this screen never
                // leaves access enabled unless Claude Mode is chosen.
                McpAccessManager.disable();
                minecraft.setScreen(parent);
            }
        ).bounds(px + 16 + halfW + 16, btnY, halfW, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xBB000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);

        int px = px(), py = py();
        int cx = px + PW / 2;

        g.fill(px, py, px + PW, py + PH, 0xFF111111);
        g.fill(px,        py,        px + PW,   py + 1,    0xFF55FFFF);
        g.fill(px,        py + PH-1, px + PW,   py + PH,   0xFF55FFFF);
        g.fill(px,        py,        px + 1,    py + PH,   0xFF55FFFF);
        g.fill(px + PW-1, py,        px + PW,   py + PH,   0xFF55FFFF);
        g.fill(px + 1,    py + 1,   px + PW-1,  py + 22,   0xFF1A1A2E);

        g.drawCenteredString(font, Component.translatable("lorreria.gui.title"), cx, py + 7, 0xFF55FFFF);
        g.fill(px + 8, py + 22, px + PW - 8, py + 23, 0xFF333355);
        g.drawCenteredString(font, Component.translatable("lorreria.gui.consent.question"), cx, py + 34, 0xFFDDDDDD);

        // World mode info, or a warning when the bot is not available
        boolean botAvailable = ServerVerification.isBotAvailable();
        if (botAvailable) {
            String type = ServerVerification.getServerType();
            // Any server type other than "lan_host" gets the singleplayer label.
            String modeKey = type.equals("lan_host")
                ? "lorreria.gui.consent.mode.lan"
                : "lorreria.gui.consent.mode.singleplayer";
            g.drawCenteredString(font,
                Component.translatable("lorreria.gui.consent.port",
                    Component.translatable(modeKey).getString()),
                cx, py + 52, 0xFF888888);
        } else {
            g.drawCenteredString(font,
                Component.translatable("lorreria.gui.consent.dedicated_warning"),
                cx, py + 52, 0xFFFFAA00);
        }

        g.fill(px + 8, py + PH - 42, px + PW - 8, py + PH - 41, 0xFF333355);

        // Widgets are drawn last so the buttons sit on top of the filled panel.
        // Drawn directly: Screen.render would draw the background again, over the panel.
        for (var c : children()) if (c instanceof Renderable r) r.render(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return true; }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape = dismiss as "decline" (MCP access stays disabled)
        if (key == InputConstants.KEY_ESCAPE) {
            McpAccessManager.disable();
            minecraft.setScreen(parent);
            // Returning true consumes Escape, so the base screen's own close handling does not
            // also run.
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
}

/*
 * Shows a read-only status summary of MCP access, the MCP server, the desktop app config, the
 * world type and the platform, with three stacked buttons below it. Every row is recomputed on
 * each render call, so only the toggle button's label is fixed when init builds it. Toggling
 * rebuilds the widgets to refresh that label. Reconfiguring clears the saved mod state and opens
 * the setup wizard with this panel's parent, so leaving the wizard skips back past this panel.
 */
package net.lorreria.gui;

import net.lorreria.LorreRiaMod;
import net.lorreria.config.ClaudeDesktopConfig;
import net.lorreria.config.ModStateConfig;
import net.lorreria.events.ClientEventHandler;
import net.lorreria.mcp.McpAccessManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * LorreRia info panel.
 *
 * Shows current state and lets the player toggle MCP access or re-run the setup wizard.
 */
public class ClaudePanelScreen extends Screen {

    private final Screen parent;

    /**
     * Panel is 340 by 210 pixels and centered by px and py; every other coordinate in this screen
     * is an offset from that corner.
     */
    private static final int PW = 340;
    private static final int PH = 210;

    public ClaudePanelScreen(Screen parent) {
        super(Component.translatable("lorreria.gui.title"));
        this.parent = parent;
    }

    private int px() { return (width  - PW) / 2; }
    private int py() { return (height - PH) / 2; }

    @Override
    protected void init() {
        int px  = px(), py = py();
        int btnW = 300;
        int btnX = px + 20;
        // Buttons stack upward from the bottom in 26-pixel steps (20 high plus a 6-pixel gap):
        // with PH 210, Close sits at py+182, the wizard button at py+156 and the toggle at py+130.
        int btn3Y = py + PH - 28;   // Close
        int btn2Y = btn3Y - 26;     // Re-run Setup Wizard
        int btn1Y = btn2Y - 26;     // Enable / Disable

        // Read here only to pick the label; the click handler reads the state again at click time
        // rather than using this value.
        boolean mcpOn = McpAccessManager.isEnabled();

        addRenderableWidget(Button.builder(
            Component.translatable(mcpOn
                ? "lorreria.gui.panel.btn.disable"
                : "lorreria.gui.panel.btn.enable"
            ),
            btn -> {
                if (McpAccessManager.isEnabled()) {
                    McpAccessManager.disable();
                } else {
                    McpAccessManager.enable();
                }
                // Rebuild the panel so the button label reflects the new state
                clearWidgets();
                // clearWidgets must run first: init only adds widgets, so without it the old
                // buttons would stay in children and be drawn and clicked alongside the new ones.
                this.init();
            }
        ).bounds(btnX, btn1Y, btnW, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.panel.btn.reconfigure"),
            btn -> {
                // Clearing the saved state before asking for the setup state means the wizard
                // starts from a fresh first-run state.
                ModStateConfig.reset();
                ClaudeSetupScreen.SetupState state =
                    ClientEventHandler.determineSetupState();
                Minecraft.getInstance()
                    .setScreen(new ClaudeSetupScreen(parent, state));
            }
        ).bounds(btnX, btn2Y, btnW, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.panel.btn.close"),
            btn -> minecraft.setScreen(parent)
        ).bounds(btnX, btn3Y, btnW, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xCC000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);

        int px = px(), py = py();
        int cx = px + PW / 2;

        // Panel background
        g.fill(px, py, px + PW, py + PH, 0xFF111111);
        g.fill(px,        py,        px + PW,   py + 1,    0xFF55FFFF);
        g.fill(px,        py + PH-1, px + PW,   py + PH,   0xFF55FFFF);
        g.fill(px,        py,        px + 1,    py + PH,   0xFF55FFFF);
        g.fill(px + PW-1, py,        px + PW,   py + PH,   0xFF55FFFF);
        g.fill(px + 1,    py + 1,   px + PW-1,  py + 24,   0xFF1A1A2E);

        // Title
        g.drawCenteredString(font, Component.translatable("lorreria.gui.title"), cx, py + 8, 0xFF55FFFF);
        g.fill(px + 8, py + 24, px + PW - 8, py + 25, 0xFF333355);

        // Five rows start 32 pixels below the panel top, 20 pixels apart, so the last one lands at
        // py+112, just above the separator at py+122 (PH minus 88).
        int rowY   = py + 32;
        int lineH  = 20;
        int labelW = 140;

        // MCP Access
        boolean mcpOn = McpAccessManager.isEnabled();
        drawRow(g, px, rowY, labelW, t("lorreria.gui.panel.label.mcp_access"),
            t(mcpOn ? "lorreria.gui.panel.status.mcp_on"
                    : "lorreria.gui.panel.status.mcp_off"),
            mcpOn ? 0xFF55FF55 : 0xFFFF5555);
        rowY += lineH;

        // MCP server
        boolean serverRunning = LorreRiaMod.getMcpServer() != null
            && LorreRiaMod.getMcpServer().isRunning();
        // The null check short-circuits, so isRunning is called only when a server object exists;
        // no server reads as stopped.
        drawRow(g, px, rowY, labelW, t("lorreria.gui.panel.label.mcp_server"),
            t(serverRunning ? "lorreria.gui.panel.status.server_running"
                            : "lorreria.gui.panel.status.server_stopped"),
            serverRunning ? 0xFF55FF55 : 0xFFAAAAAA);
        rowY += lineH;

        // Claude Desktop
        boolean configured = ModStateConfig.isClaudeConfigured()
            || ClaudeDesktopConfig.isMinecraftKeyPresent();
        // Either the stored flag or the key found in the desktop app config counts, so a key added
        // outside the wizard still shows as configured.
        drawRow(g, px, rowY, labelW, t("lorreria.gui.panel.label.claude_desktop"),
            t(configured ? "lorreria.gui.panel.status.claude_ok"
                         : "lorreria.gui.panel.status.claude_no"),
            configured ? 0xFF55FF55 : 0xFFFFAA00);
        rowY += lineH;

        // World
        boolean isSP = Minecraft.getInstance().getSingleplayerServer() != null;
        // An integrated server exists only for a local world; any other case gets the dedicated
        // label.
        drawRow(g, px, rowY, labelW, t("lorreria.gui.panel.label.world"),
            t(isSP ? "lorreria.gui.panel.status.singleplayer"
                   : "lorreria.gui.panel.status.dedicated"),
            isSP ? 0xFF55FF55 : 0xFFFFAA00);
        rowY += lineH;

        // Platform
        String osLabel = switch (ClaudeDesktopConfig.getOsType()) {
            // The switch expression has no default, so each OsType constant needs a case or this
            // will not compile; only the unsupported label is translated.
            case WINDOWS    -> "Windows";
            case MAC        -> "macOS";
            case UNSUPPORTED -> t("lorreria.gui.panel.platform.unsupported");
        };
        drawRow(g, px, rowY, labelW, t("lorreria.gui.panel.label.platform"), osLabel, 0xFFAAAAAA);

        // Separator above buttons
        int sepY = py + PH - 88;
        g.fill(px + 8, sepY, px + PW - 8, sepY + 1, 0xFF333355);

        // Drawn directly: Screen.render would draw the background again, over the panel.
        for (var c : children()) if (c instanceof Renderable r) r.render(g, mouseX, mouseY, delta);
    }

    /**
     * Resolves a key in the current language to a plain string because drawRow takes strings; a
     * key with no translation comes back as the key itself.
     */
    private static String t(String key) {
        return Component.translatable(key).getString();
    }

    /** Draw a label + value row. labelW is the pixel width of the label column. */
    private void drawRow(GuiGraphics g, int px, int y, int labelW,
                          String label, String value, int valueColor) {
        // The value column starts at px+16+labelW, which is px+156 here, so a label wider than 140
        // pixels runs into its value.
        g.drawString(font, label, px + 16, y, 0xFFAAAAAA, false);
        g.drawString(font, value, px + 16 + labelW, y, valueColor, false);
    }

    /**
     * Not a pause screen, so a local world keeps ticking while the panel is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

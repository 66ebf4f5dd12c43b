/*
 * Guides the player through linking the desktop app, showing one of three variants chosen by the
 * state passed to the constructor. init and render both switch on that final field, so the buttons
 * built and the text drawn belong to the same variant. The not-found variant stores the don't-show
 * choice. The needs-config variant writes the key and, on success, hands over to the restart
 * confirmation screen. The all-done variant marks the first run as finished. The parent screen is
 * passed along on each exit, so the player returns to where the wizard was opened.
 */
package net.lorreria.gui;

import java.awt.Desktop;
import java.net.URI;

import net.lorreria.LorreRiaMod;
import net.lorreria.config.ClaudeDesktopConfig;
import net.lorreria.config.ModStateConfig;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Setup panel that lets the player configure Claude Desktop.
 *
 * Three possible states (passed in at construction):
 *
 *   CLAUDE_NOT_FOUND  — Claude Desktop was not found
 *   NEEDS_CONFIG      — Claude Desktop found, but minecraft key is absent
 *   ALL_DONE          — minecraft key is present
 */
public class ClaudeSetupScreen extends Screen {

    private final Screen parent;
    /**
     * Fixed at construction; showing a different variant means opening a new screen, as the
     * panel's reconfigure button does.
     */
    private final SetupState state;
    /**
     * Set only by initNotFound and read only by that variant's Later button, so it stays null in
     * the other two states.
     */
    private Checkbox dontShowCheckbox;

    public enum SetupState {
        CLAUDE_NOT_FOUND,
        NEEDS_CONFIG,
        ALL_DONE
    }

    public ClaudeSetupScreen(Screen parent, SetupState state) {
        super(Component.literal("LorreRia Setup"));
        this.parent = parent;
        this.state  = state;
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so each variant rebuilds its widgets from
        // stored config rather than from earlier widget state.
        switch (state) {
            case CLAUDE_NOT_FOUND -> initNotFound();
            case NEEDS_CONFIG     -> initNeedsConfig();
            case ALL_DONE         -> initAllDone();
        }
    }

    private void initNotFound() {
        int cx = width / 2;
        int panelBottom = height / 2 + 55;

        // The box starts from the stored flag and sits at height/2+10, between the text lines and
        // the button row.
        dontShowCheckbox = Checkbox.builder(
            Component.translatable("lorreria.gui.setup.not_found.dont_show"),
            font
        ).pos(cx - 90, panelBottom - 45)
         .selected(ModStateConfig.isDontShowClaudeNotFound())
         .build();
        addRenderableWidget(dontShowCheckbox);

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.setup.not_found.download"),
            btn -> {
                // Any failure, such as the desktop browse action being unsupported, is caught and
                // only logged, and the screen stays open.
                try {
                    Desktop.getDesktop().browse(new URI("https://claude.ai/download"));
                } catch (Exception e) {
                    LorreRiaMod.LOGGER.error("[LorreRia] Browser open failed: {}", e.getMessage());
                }
            }
        ).bounds(cx - 100, panelBottom - 20, 95, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.setup.not_found.later"),
            btn -> {
                // The flag is written whether or not the box is ticked, so unticking clears an
                // earlier don't-show choice; only a ticked box also ends the first run.
                ModStateConfig.setDontShowClaudeNotFound(dontShowCheckbox.selected());
                // If they opted to never show, also mark the first run as done
                if (dontShowCheckbox.selected()) {
                    ModStateConfig.setFirstRunDone(true);
                }
                minecraft.setScreen(parent);
            }
        ).bounds(cx + 5, panelBottom - 20, 95, 20).build());
    }

    private void initNeedsConfig() {
        int cx = width / 2;
        int panelBottom = height / 2 + 55;

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.setup.needs_config.add"),
            btn -> {
                // On success the configured flag is saved and this screen is replaced by the
                // restart confirmation, which gets the original parent so it returns there rather
                // than here.
                boolean ok = ClaudeDesktopConfig.addMinecraftKey();
                if (ok) {
                    ModStateConfig.setClaudeConfigured(true);
                    minecraft.setScreen(new ClaudeRestartConfirmScreen(parent));
                }
                // On failure, stay on this screen so the player can try
                // again or use "not now".
            }
        ).bounds(cx - 100, panelBottom - 20, 95, 20).build());

        // Leaves every flag untouched, so the first run is still unfinished.
        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.setup.needs_config.not_now"),
            btn -> minecraft.setScreen(parent)
        ).bounds(cx + 5, panelBottom - 20, 95, 20).build());
    }

    private void initAllDone() {
        int cx = width / 2;
        int panelBottom = height / 2 + 55;

        addRenderableWidget(Button.builder(
            Component.translatable("lorreria.gui.setup.all_done.ok"),
            btn -> {
                ModStateConfig.setFirstRunDone(true);
                minecraft.setScreen(parent);
            }
        ).bounds(cx - 50, panelBottom - 20, 100, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC0000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Order matters: backdrop, then frame, then the variant's text, then the widgets last so
        // the buttons sit on top of the panel fill.
        renderBackground(g, mouseX, mouseY, delta);
        drawPanel(g);

        switch (state) {
            case CLAUDE_NOT_FOUND -> drawNotFound(g);
            case NEEDS_CONFIG     -> drawNeedsConfig(g);
            case ALL_DONE         -> drawAllDone(g);
        }

        // Drawn directly: Screen.render would draw the background again, over the panel.
        for (var c : children()) if (c instanceof Renderable r) r.render(g, mouseX, mouseY, delta);
    }

    private void drawPanel(GuiGraphics g) {
        // The panel spans height/2-75 to height/2+65; with panelBottom at height/2+55, the button
        // row covers height/2+35 to height/2+55, inside the frame with 10 pixels to spare.
        int pw = 320, ph = 140;
        int px = (width - pw) / 2;
        int py = height / 2 - 75;

        g.fill(px, py, px + pw, py + ph, 0xFF111111);
        g.fill(px,        py,        px + pw,    py + 1,    0xFF777777);
        g.fill(px,        py + ph-1, px + pw,    py + ph,   0xFF777777);
        g.fill(px,        py,        px + 1,     py + ph,   0xFF777777);
        g.fill(px + pw-1, py,        px + pw,    py + ph,   0xFF777777);
    }

    private void drawNotFound(GuiGraphics g) {
        int cx = width / 2;
        // Text offsets use the same top edge as drawPanel, so both formulas must change together.
        int py = height / 2 - 75;
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.not_found.title"),
            cx, py + 12, 0xFF5555FF);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.not_found.line1"),
            cx, py + 32, 0xEEEEEE);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.not_found.line2"),
            cx, py + 44, 0xEEEEEE);
    }

    /**
     * Needs one more line than the other variants, at py+56 (height/2-19), which still sits above
     * the button row at height/2+35.
     */
    private void drawNeedsConfig(GuiGraphics g) {
        int cx = width / 2;
        int py = height / 2 - 75;
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.needs_config.title"),
            cx, py + 12, 0xFF55FF55);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.needs_config.line1"),
            cx, py + 32, 0xEEEEEE);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.needs_config.line2"),
            cx, py + 44, 0xEEEEEE);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.needs_config.line3"),
            cx, py + 56, 0xEEEEEE);
    }

    private void drawAllDone(GuiGraphics g) {
        int cx = width / 2;
        int py = height / 2 - 75;
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.all_done.title"),
            cx, py + 12, 0xFF55FF55);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.all_done.line1"),
            cx, py + 32, 0xEEEEEE);
        g.drawCenteredString(font,
            Component.translatable("lorreria.gui.setup.all_done.line2"),
            cx, py + 44, 0xEEEEEE);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

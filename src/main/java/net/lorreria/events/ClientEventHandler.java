/*
 * Adds a logo button that opens the panel screen to the title and pause screens. On the title
 * screen it also opens a setup screen at most once per session when first-run setup is pending or
 * the key is missing. Each login resets the MCP session and opens a consent screen, and each
 * logout disables MCP access. The setup check uses determineSetupState.
 */
package net.lorreria.events;

import net.lorreria.config.ClaudeDesktopConfig;
import net.lorreria.config.ModStateConfig;
import net.lorreria.gui.ClaudeConsentScreen;
import net.lorreria.gui.ClaudeLogoButton;
import net.lorreria.gui.ClaudePanelScreen;
import net.lorreria.gui.ClaudeSetupScreen;
import net.lorreria.mcp.McpAccessManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Handles all Claude UI entry points:
 *
 *  TitleScreen        — ClaudeLogoButton next to "Singleplayer", ClaudeSetupScreen on first run
 *  PauseScreen        — ClaudeLogoButton next to "Disconnect" / "Save and Quit"
 *  LoggingIn          — reset session, show ClaudeConsentScreen
 *  LoggingOut         — disable MCP access
 */
public class ClientEventHandler {

    /**
     * This flag is set only when the setup screen is actually scheduled. A skipped "not found"
     * case is therefore checked again on every later title screen init.
     */
    private static boolean setupShownThisSession = false;

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // --- Title Screen -----------------------------------------------------------
        if (event.getScreen() instanceof TitleScreen screen) {
            // Find "Singleplayer" — key: menu.singleplayer
            int btnX = screen.width / 2 + 104;
            // This is the fallback spot, right of centre and a quarter of the way down, used when
            // no singleplayer button is found.
            int btnY = screen.height / 4 + 48;
            // Buttons are matched by translation key rather than by visible text, so the search
            // works in any language. The first match wins.
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractButton btn
                        && btn.getMessage().getContents() instanceof TranslatableContents tc
                        && "menu.singleplayer".equals(tc.getKey())) {
                    // The button goes 4 pixels to the right of the matched button, on the same
                    // row.
                    btnX = btn.getX() + btn.getWidth() + 4;
                    btnY = btn.getY();
                    break;
                }
            }
            event.addListener(new ClaudeLogoButton(btnX, btnY, 24,
                    () -> Minecraft.getInstance().setScreen(new ClaudePanelScreen(screen))));

            // Show setup wizard once per session if needed
            if (!setupShownThisSession
                    && ClaudeDesktopConfig.getOsType() != ClaudeDesktopConfig.OsType.UNSUPPORTED) {
                // Setup is considered only on supported OSes, and only when the first run is not
                // done or the key is missing.
                boolean keyMissing = !ClaudeDesktopConfig.isMinecraftKeyPresent();
                boolean firstRun   = !ModStateConfig.isFirstRunDone();
                if (firstRun || keyMissing) {
                    ClaudeSetupScreen.SetupState state = determineSetupState();
                    // Skip if it's just "Claude not found" and user opted out of seeing it
                    boolean skipNotFound = state == ClaudeSetupScreen.SetupState.CLAUDE_NOT_FOUND
                            && ModStateConfig.isDontShowClaudeNotFound();
                    // When the state is "not found" and the user has opted out of that notice,
                    // nothing is shown and the session flag stays unset.
                    if (!skipNotFound) {
                        setupShownThisSession = true;
                        // A missing key clears the "configured" flag, even if it was set earlier.
                        if (keyMissing) ModStateConfig.setClaudeConfigured(false);
                        // Defer opening the setup screen until after screen init
                        Minecraft.getInstance().tell(() -> {
                            if (Minecraft.getInstance().screen instanceof TitleScreen) {
                                Minecraft.getInstance().setScreen(new ClaudeSetupScreen(screen, state));
                            }
                        });
                    }
                }
            }
            return;
        }

        // --- Pause Screen -----------------------------------------------------------
        if (event.getScreen() instanceof PauseScreen pauseScreen) {
            // Find "menu.disconnect" / "menu.returnToMenu" to place button next to it
            int btnX = pauseScreen.width - 28;
            // The fallback is the top-right corner, 28 pixels in from the right edge and 4 down.
            int btnY = 4;
            for (GuiEventListener child : pauseScreen.children()) {
                // Either key is accepted, because the pause menu shows one or the other.
                if (child instanceof AbstractButton btn
                        && btn.getMessage().getContents() instanceof TranslatableContents tc
                        && ("menu.disconnect".equals(tc.getKey())
                            || "menu.returnToMenu".equals(tc.getKey()))) {
                    btnX = btn.getX() + btn.getWidth() + 4;
                    btnY = btn.getY();
                    break;
                }
            }
            event.addListener(new ClaudeLogoButton(btnX, btnY, 20,
                    () -> Minecraft.getInstance().setScreen(new ClaudePanelScreen(pauseScreen))));
        }
    }

    public static void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // The session is reset before the consent screen appears, on every login.
        McpAccessManager.resetSession();
        Minecraft mc = Minecraft.getInstance();
        // The consent screen wraps whichever screen is open when the deferred task runs, not the
        // one open at login time.
        mc.tell(() -> mc.setScreen(new ClaudeConsentScreen(mc.screen)));
    }

    public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // After logout both chat handlers ignore everything until access is enabled again.
        McpAccessManager.disable();
    }

    // ---------- Helper -----------------------------------------------------------

    public static ClaudeSetupScreen.SetupState determineSetupState() {
        // Installation is checked first, so a missing install reports CLAUDE_NOT_FOUND even when
        // the key is also absent.
        if (!ClaudeDesktopConfig.isClaudeDesktopInstalled()) {
            return ClaudeSetupScreen.SetupState.CLAUDE_NOT_FOUND;
        }
        if (!ClaudeDesktopConfig.isMinecraftKeyPresent()) {
            return ClaudeSetupScreen.SetupState.NEEDS_CONFIG;
        }
        return ClaudeSetupScreen.SetupState.ALL_DONE;
    }
}

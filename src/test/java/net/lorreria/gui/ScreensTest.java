/*
 * Drives the mod's screens the way a user would, through Main.command presses, key events and
 * screenshots, and reads the results back on the game thread. The helpers onGame, screen and
 * widget read the client's live screen only on that thread, and toTitle returns the client to a
 * fresh title screen between tests. The tests cover the logo buttons on the title and pause menus,
 * the panel's access toggle and setup reset, the consent screen's three answers, and the first-run
 * wizard under a Mac os.name with a temporary home folder.
 */
package net.lorreria.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.lorreria.LorreRiaMod;
import net.lorreria.config.ModStateConfig;
import net.lorreria.mcp.McpAccessManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's screens, reached and answered the way a user does. */
class ScreensTest {

    /**
     * JUnit makes a new instance for each test method by default, so Main.boot() runs once per
     * test, not once per class.
     */
    private final Minecraft mc = Main.boot();

    /**
     * Runs the supplier on the game thread and waits at most 5 seconds for its value; a slower
     * task makes get throw a timeout and fails the test instead of hanging it.
     */
    private <T> T onGame(Supplier<T> task) throws Exception {
        return mc.submit(task).get(5, TimeUnit.SECONDS);
    }

    /**
     * Null when no screen is open, which the consent tests use to check that an answer closed the
     * screen.
     */
    private Screen screen() throws Exception {
        return onGame(() -> mc.screen);
    }

    /** The open screen's widget with this label. */
    private AbstractWidget widget(String label) throws Exception {
        // Matches the label text exactly and takes the first match in child order; a missing label
        // raises an AssertionError that names the open screen.
        return onGame(() -> mc.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(c -> (AbstractWidget) c)
                .findFirst()
                .orElseThrow(() -> new AssertionError("no '" + label + "' on " + mc.screen)));
    }

    private void toTitle() throws Exception {
        // Leaving the world comes first, so the TitleScreen set next is not replaced by the leave
        // step.
        Main.command("leave");
        onGame(() -> { mc.setScreen(new TitleScreen()); return null; });
    }

    private static boolean serverRunning() {
        return LorreRiaMod.getMcpServer().isRunning();
    }

    /** The colour of a GUI point on a screenshot of the open screen (drawn at scale 2). */
    private static int pixel(int x, int y) throws Exception {
        // At GUI scale 2 each GUI point covers a 2x2 block of pixels, and 2x+1, 2y+1 picks that
        // block's lower-right pixel: GUI point (46, 120) is read at pixel (93, 241).
        Path png = Files.createTempFile("screen", ".png");
        Main.command("screenshot " + png);
        return ImageIO.read(png.toFile()).getRGB(2 * x + 1, 2 * y + 1);
    }

    @Test
    void titleScreenLogoSitsRightOfSingleplayerAndOpensThePanel() throws Exception {
        toTitle();
        AbstractWidget singleplayer = widget("Singleplayer"), logo = widget("LorreRia");
        assertInstanceOf(ClaudeLogoButton.class, logo);
        // The logo sits 4 GUI units to the right of the button: a Singleplayer button at x 100
        // with width 200 puts the logo at x 304.
        assertEquals(singleplayer.getX() + singleplayer.getWidth() + 4, logo.getX());
        assertEquals(singleplayer.getY(), logo.getY());
        assertEquals("24x24", logo.getWidth() + "x" + logo.getHeight());

        Main.command("press LorreRia");
        assertInstanceOf(ClaudePanelScreen.class, screen());
    }

    @Test
    void pauseMenuLogoSitsBesideSaveAndQuitAndOpensThePanel() throws Exception {
        Main.command("world");
        // A new world first shows the consent screen, which pauses the game; Player Mode dismisses
        // it before the pause menu is opened.
        Main.command("press Player Mode");
        Main.command("pause");
        AbstractWidget quit = widget("Save and Quit to Title"), logo = widget("LorreRia");
        assertEquals(quit.getX() + quit.getWidth() + 4, logo.getX());
        assertEquals(quit.getY(), logo.getY());
        // The pause-menu logo is 20x20, smaller than the 24x24 one on the title screen.
        assertEquals("20x20", logo.getWidth() + "x" + logo.getHeight());

        Main.command("press LorreRia");
        assertInstanceOf(ClaudePanelScreen.class, screen());
        Main.command("press Close");
        // Close goes back to the pause menu rather than closing every screen.
        assertInstanceOf(PauseScreen.class, screen());
    }

    @Test
    void panelTogglesAccessReRunsSetupAndCloses() throws Exception {
        toTitle();
        Main.command("press LorreRia");
        // The panel is drawn over the dimmed background, not dimmed itself.
        assertEquals(0xFF111111, pixel(43 + 3, 15 + 105));
        Main.command("press Enable Claude Access");
        assertTrue(McpAccessManager.isEnabled() && serverRunning());
        Main.command("press Disable Claude Access");
        // With || both must be off: disabling access also stops the server.
        assertFalse(McpAccessManager.isEnabled() || serverRunning());

        // Marks the first run as done so there is saved state for Re-run Setup to clear; the
        // properties file read next must then be empty.
        ModStateConfig.setFirstRunDone(true);
        Main.command("press Re-run Setup");
        assertInstanceOf(ClaudeSetupScreen.class, screen());
        Properties saved = new Properties();
        // The path is relative to the working directory, where the game keeps its config folder.
        try (InputStream in = Files.newInputStream(Paths.get("config", "lorreria.properties"))) {
            saved.load(in);
        }
        assertTrue(saved.isEmpty(), saved.toString());

        toTitle();
        Main.command("press LorreRia");
        Main.command("press Close");
        assertInstanceOf(TitleScreen.class, screen());
    }

    @Test
    void consentClaudeModeStartsTheServerPlayerModeAndEscapeDoNot() throws Exception {
        Main.command("world");
        // Entering a world opens the consent screen before the game can be played.
        assertInstanceOf(ClaudeConsentScreen.class, screen());
        assertEquals(0xFF111111, pixel(48 + 3, 60 + 60));
        Main.command("press Claude Mode");
        assertTrue(McpAccessManager.isEnabled() && serverRunning());
        // Claude Mode enables access, starts the server and closes the screen.
        assertNull(screen());

        // Key 256 is GLFW's Escape. The Claude Mode answer above left the server running, and each
        // of these answers must leave both access and the server off and no screen open.
        for (String answer : new String[]{"press Player Mode", "key 256"}) {
            Main.command("world");
            assertInstanceOf(ClaudeConsentScreen.class, screen());
            Main.command(answer);
            assertFalse(McpAccessManager.isEnabled() || serverRunning(), answer);
            assertNull(screen(), answer);
        }
    }

    @Test
    void firstRunWizardOnAMacAddsTheEntryAndLeavesTheRestartToTheUser(@TempDir Path home) throws Exception {
        toTitle();
        // Both properties are global to the JVM, so they are saved here and restored in finally
        // for the tests that follow.
        String oldOs = System.getProperty("os.name"), oldHome = System.getProperty("user.home");
        try {
            System.setProperty("os.name", "Mac OS X");
            System.setProperty("user.home", home.toString());
            // An existing Claude folder counts as Claude Desktop installed.
            Path claude = Files.createDirectories(home.resolve("Library/Application Support/Claude"));
            // Clears the saved state so the title screen treats this as a first run and opens the
            // setup wizard.
            ModStateConfig.reset();

            onGame(() -> { mc.setScreen(new TitleScreen()); return null; });
            // The wizard is not up yet when the title screen is set; the wait gives the game time
            // to open it.
            Main.command("wait 2");
            assertInstanceOf(ClaudeSetupScreen.class, screen());
            // Add writes the config entry and the bridge script into the Claude folder before the
            // restart prompt appears.
            Main.command("press Add");

            JsonObject config = JsonParser.parseString(Files.readString(
                    claude.resolve("claude_desktop_config.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(config.getAsJsonObject("mcpServers").has("minecraft-lorreria"), config.toString());
            assertTrue(Files.isExecutable(claude.resolve("mcp-bridge.sh")));
            assertInstanceOf(ClaudeRestartConfirmScreen.class, screen());

            // Never "Restart Claude" here: under a Mac os.name it would kill processes by name.
            Main.command("press I'll restart manually");
            // Restarting manually still counts as finishing the first run and returns to the title
            // screen.
            assertTrue(ModStateConfig.isFirstRunDone());
            assertInstanceOf(TitleScreen.class, screen());
        } finally {
            System.setProperty("os.name", oldOs);
            System.setProperty("user.home", oldHome);
        }
    }
}

/*
 * These tests check ClaudeDesktopConfig against a temporary home folder. Before each test, the
 * user.home and os.name system properties are pointed at that folder and a Mac OS name, and
 * afterwards their old values are put back. Each test writes the config JSON directly, then checks
 * what isMinecraftKeyPresent reports and what addMinecraftKey leaves in the file and beside it.
 * The last test also switches to Linux to cover the unsupported case.
 */
package net.lorreria.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Finding and writing the Claude Desktop entry, as on a Mac whose home is a temporary folder. */
class ClaudeDesktopConfigTest {

    /**
     * JUnit injects a new empty folder for each test, so files from one test never reach the next.
     */
    @TempDir Path home;
    /**
     * The old values are saved because system properties are shared by the whole JVM, and leaving
     * them changed would mislead later tests.
     */
    private String oldHome, oldOs;
    private Path config;

    @BeforeEach
    void pretendMac() {
        oldHome = System.getProperty("user.home");
        oldOs = System.getProperty("os.name");
        System.setProperty("user.home", home.toString());
        System.setProperty("os.name", "Mac OS X");
        // The expected Mac location under the fake home. Helpers write here, so it must match
        // where ClaudeDesktopConfig looks.
        config = home.resolve("Library/Application Support/Claude/claude_desktop_config.json");
    }

    @AfterEach
    void restore() {
        System.setProperty("user.home", oldHome);
        System.setProperty("os.name", oldOs);
    }

    /**
     * Creates the folders and overwrites the whole file, so each call tests one JSON text on its
     * own.
     */
    private boolean keyPresentWith(String json) throws Exception {
        Files.createDirectories(config.getParent());
        Files.writeString(config, json, StandardCharsets.UTF_8);
        return ClaudeDesktopConfig.isMinecraftKeyPresent();
    }

    @Test
    void detectsOurKeyOrTheLegacyOneWithUrlOrCommand() throws Exception {
        // Having no file at all counts as the key being absent, not as an error.
        assertFalse(ClaudeDesktopConfig.isMinecraftKeyPresent(), "no file yet");
        // Both the current key with a url and the legacy key with a command count as present. The
        // legacy key with only args does not count, even if another server has a command. A key
        // whose value is a string does not count, and truncated JSON reads as absent rather than
        // throwing.
        assertTrue(keyPresentWith("{\"mcpServers\":{\"minecraft-lorreria\":{\"url\":\"http://127.0.0.1:25566/mcp\"}}}"));
        assertTrue(keyPresentWith("{\"mcpServers\":{\"minecraft\":{\"command\":\"bash\"}}}"));
        assertFalse(keyPresentWith("{\"mcpServers\":{\"minecraft\":{\"args\":[]},\"other\":{\"command\":\"x\"}}}"));
        assertFalse(keyPresentWith("{\"mcpServers\":{\"minecraft-lorreria\":\"http://127.0.0.1:25566/mcp\"}}"));
        assertFalse(keyPresentWith("{\"mcpServers\": {\"minecraft\": {\"url\""));
    }

    @Test
    void addingKeepsOtherServersAndReplacesTheLegacyKey() throws Exception {
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"theme\":\"dark\",\"mcpServers\":{\"other\":{\"command\":\"node\"},"
                + "\"minecraft\":{\"url\":\"http://old\"}}}", StandardCharsets.UTF_8);
        // Unrelated top-level fields and other servers must survive the rewrite, while the legacy
        // key is swapped for the current one.
        assertTrue(ClaudeDesktopConfig.addMinecraftKey());

        JsonObject root = JsonParser.parseString(Files.readString(config, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("dark", root.get("theme").getAsString());
        JsonObject servers = root.getAsJsonObject("mcpServers");
        assertEquals("node", servers.getAsJsonObject("other").get("command").getAsString());
        assertFalse(servers.has("minecraft"));
        assertTrue(servers.has("minecraft-lorreria"));

        // A bash script is written next to the config and must be executable.
        Path script = config.resolveSibling("mcp-bridge.sh");
        assertTrue(Files.isExecutable(script));
        assertTrue(Files.readString(script, StandardCharsets.UTF_8).startsWith("#!/bin/bash\n"));
    }

    @Test
    void malformedConfigIsLeftAloneAnEmptyOneStartedAfreshAndOtherSystemsAreUnsupported() throws Exception {
        Files.createDirectories(config.getParent());
        // This text lacks its final closing brace, so it does not parse.
        String broken = "{\"mcpServers\":{\"other\":{\"command\":\"node\"}";
        Files.writeString(config, broken, StandardCharsets.UTF_8);
        assertFalse(ClaudeDesktopConfig.addMinecraftKey());
        // An unparseable file is kept exactly as it was, and the method reports false.
        assertEquals(broken, Files.readString(config, StandardCharsets.UTF_8));

        // An empty file is treated as a new config, not as malformed.
        Files.writeString(config, "", StandardCharsets.UTF_8);
        assertTrue(ClaudeDesktopConfig.addMinecraftKey());
        assertTrue(ClaudeDesktopConfig.isMinecraftKeyPresent());

        // On Linux no config path is known, so adding fails and the key reads as absent.
        System.setProperty("os.name", "Linux");
        assertNull(ClaudeDesktopConfig.getConfigPath());
        assertFalse(ClaudeDesktopConfig.addMinecraftKey());
        assertFalse(ClaudeDesktopConfig.isMinecraftKeyPresent());
    }
}

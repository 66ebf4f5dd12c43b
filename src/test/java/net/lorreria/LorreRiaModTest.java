package net.lorreria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorreria.mcp.McpServer;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The mod as the launcher loads it: client setup creates the MCP server, stopped until consent. */
class LorreRiaModTest {

    @Test
    void clientSetupCreatesTheServerStoppedAndHooksTheGameBus() {
        Main.boot();
        McpServer server = LorreRiaMod.getMcpServer();
        // Entering a world runs the registered login handler: the server stays off and consent is asked.
        assertTrue(Main.command("world").contains("ClaudeConsentScreen"));
        assertFalse(server.isRunning());
    }
}

package net.lorreria.mcp;

import net.lorreria.LorreRiaMod;

/**
 * Controls the global on/off state of MCP access for the current session.
 *
 *   enable()       → enabled=true  (MCP server starts)
 *   disable()      → enabled=false (MCP server stops)
 *   resetSession() → server stops, state and permissions are cleared
 */
public final class McpAccessManager {

    /**
     * Volatile, so a flag written on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean enabled        = false;
    private static volatile boolean askedThisSession = false;

    private McpAccessManager() {}

    /** Returns true if this session is allowed to use MCP. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Returns true if the user has already been asked this session. */
    public static boolean wasAskedThisSession() {
        return askedThisSession;
    }

    /** Allows MCP for this session and starts the server if needed. */
    public static void enable() {
        // Enable and disable both set askedThisSession, so either answer makes
        // wasAskedThisSession() true.
        enabled = true;
        askedThisSession = true;
        McpServer srv = LorreRiaMod.getMcpServer();
        if (srv != null && !srv.isRunning()) {
            srv.start();
        }
    }

    /** Denies MCP for this session and stops the server if it runs. */
    public static void disable() {
        enabled = false;
        askedThisSession = true;
        McpServer srv = LorreRiaMod.getMcpServer();
        if (srv != null && srv.isRunning()) {
            srv.stop();
        }
    }

    /** Stops the server and resets the session state and permissions. */
    public static void resetSession() {
        // The server is stopped first. Afterwards both flags are false, so wasAskedThisSession()
        // reports the user as not yet asked.
        McpServer srv = LorreRiaMod.getMcpServer();
        if (srv != null && srv.isRunning()) {
            srv.stop();
        }
        enabled = false;
        askedThisSession = false;
        PermissionManager.reset();
    }
}

/*
 * Contract for a tool: getName keys the registry, getInputSchema is listed, execute builds the
 * call result.
 */
package net.lorreria.mcp;

import com.google.gson.JsonObject;

public interface McpTool {
    String getName();
    String getDescription();
    JsonObject getInputSchema();
    JsonObject execute(JsonObject args);
}

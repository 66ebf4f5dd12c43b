package net.lorreria.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;

/**
 * Manages the {@code mcpServers.minecraft-lorreria} entry in
 * {@code claude_desktop_config.json}.
 *
 * <ul>
 *   <li>macOS:   {@code ~/Library/Application Support/Claude/}</li>
 *   <li>Windows: {@code %APPDATA%\Claude\}</li>
 * </ul>
 *
 * This mod's entry is always keyed {@code "minecraft-lorreria"} to avoid
 * colliding with other MCP servers that may also name themselves minecraft.
 *
 * <p>Because LorreRia uses HTTP, we register a tiny bridge script that
 * translates stdio ↔ HTTP at runtime, pointing at {@code http://127.0.0.1:25566/mcp}.
 * The bridge script is written to {@code mcp-bridge.sh} (macOS) or
 * {@code mcp-bridge.ps1} (Windows) in the same config directory and
 * referenced by the config entry. The script forwards each stdin line as an
 * HTTP POST and echoes the response to stdout; the Windows script answers with
 * a JSON-RPC error if Minecraft is not running.
 */
public class ClaudeDesktopConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public enum OsType { WINDOWS, MAC, UNSUPPORTED }

    public static OsType getOsType() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("windows")) return OsType.WINDOWS;
        if (os.contains("mac") || os.contains("darwin")) return OsType.MAC;
        return OsType.UNSUPPORTED;
    }

    public static Path getConfigPath() {
        return switch (getOsType()) {
            case WINDOWS -> Paths.get(System.getenv("APPDATA"),
                    "Claude", "claude_desktop_config.json");
            case MAC     -> Paths.get(System.getProperty("user.home"),
                    "Library", "Application Support", "Claude", "claude_desktop_config.json");
            case UNSUPPORTED -> null;
        };
    }

    /** Returns {@code true} if Claude Desktop appears to be installed. */
    public static boolean isClaudeDesktopInstalled() {
        OsType os = getOsType();
        if (os == OsType.UNSUPPORTED) return false;
        if (os == OsType.WINDOWS) {
            String local = System.getenv("LOCALAPPDATA");
            if (local != null && new File(local + "\\AnthropicClaude\\Claude.exe").exists())
                return true;
        } else {
            if (new File("/Applications/Claude.app").exists()) return true;
        }
        Path cfg = getConfigPath();
        return cfg != null && Files.exists(cfg.getParent());
    }

    /**
     * Returns {@code true} if either
     * {@code mcpServers.minecraft-lorreria} or the legacy
     * {@code mcpServers.minecraft} entry exists in the config.
     */
    public static boolean isMinecraftKeyPresent() {
        Path cfg = getConfigPath();
        if (cfg == null || !Files.exists(cfg)) return false;
        try {
            JsonObject root = JsonParser.parseString(
                    Files.readString(cfg, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("mcpServers")) return false;
            JsonObject servers = root.getAsJsonObject("mcpServers");
            for (String key : new String[]{"minecraft-lorreria", "minecraft"}) {
                JsonElement entry = servers.get(key);
                if (entry != null && entry.isJsonObject()) {
                    JsonObject obj = entry.getAsJsonObject();
                    if (obj.has("url")) return true;   // HTTP-URL format
                    if (obj.has("command")) return true; // bridge script format
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes a stdio→HTTP bridge script alongside {@code claude_desktop_config.json},
     * then adds the {@code minecraft-lorreria} entry (keyed explicitly so it never
     * collides with another MCP server that also names itself "minecraft") pointing to
     * the bridge script. Any existing entries for either key are removed first.
     *
     * @return {@code true} on success; {@code false} if the OS is unsupported,
     *         the bridge script could not be written, the existing config is not a JSON
     *         object or an I/O error occurred.
     */
    public static boolean addMinecraftKey() {
        Path cfgPath = getConfigPath();
        if (cfgPath == null) return false;

        try {
            Files.createDirectories(cfgPath.getParent());

            Path bridgePath = writeBridgeScript(cfgPath.getParent());
            if (bridgePath == null) return false;

            JsonObject root;
            if (Files.exists(cfgPath)) {
                try {
                    JsonElement parsed = JsonParser.parseString(
                            Files.readString(cfgPath, StandardCharsets.UTF_8));
                    // An empty file holds nothing to keep; a file that does not parse is left as it is.
                    root = parsed.isJsonNull() ? new JsonObject() : parsed.getAsJsonObject();
                } catch (Exception e) {
                    LOGGER.error("[LorreRia] Claude Desktop config is not valid JSON, left unchanged: {}", e.getMessage());
                    return false;
                }
            } else {
                root = new JsonObject();
            }

            JsonObject mcpServers;
            if (root.has("mcpServers") && root.get("mcpServers").isJsonObject()) {
                mcpServers = root.getAsJsonObject("mcpServers");
            } else {
                mcpServers = new JsonObject();
                root.add("mcpServers", mcpServers);
            }

            mcpServers.remove("minecraft");
            mcpServers.remove("minecraft-lorreria");

            JsonObject entry = buildBridgeEntry(bridgePath);
            mcpServers.add("minecraft-lorreria", entry);

            Files.writeString(cfgPath, GSON.toJson(root), StandardCharsets.UTF_8);
            LOGGER.info("[LorreRia] Wrote minecraft-lorreria bridge entry → {}", cfgPath);
            return true;
        } catch (IOException e) {
            LOGGER.error("[LorreRia] Failed to update Claude Desktop config: {}", e.getMessage());
            return false;
        }
    }

    // ── bridge helpers ────────────────────────────────────────────────────────

    private static final String WINDOWS_BRIDGE =
        "# LorreRia stdio->HTTP bridge. Auto-generated \u2014 do not edit.\r\n"
        + "Add-Type -AssemblyName System.Net.Http\r\n"
        + "[Console]::InputEncoding  = [System.Text.Encoding]::UTF8\r\n"
        + "[Console]::OutputEncoding = [System.Text.Encoding]::UTF8\r\n"
        + "$url    = 'http://127.0.0.1:25566/mcp'\r\n"
        + "$client = New-Object System.Net.Http.HttpClient\r\n"
        + "$client.Timeout = [System.TimeSpan]::FromSeconds(120)\r\n"
        + "while ($true) {\r\n"
        + "    try {\r\n"
        + "        $line = [Console]::ReadLine()\r\n"
        + "        if ($null -eq $line) { break }\r\n"
        + "        $line = $line.Trim()\r\n"
        + "        if ([string]::IsNullOrEmpty($line)) { continue }\r\n"
        + "        $reqId = $null; $hasId = $false\r\n"
        + "        try {\r\n"
        + "            $obj = $line | ConvertFrom-Json\r\n"
        + "            if ($null -ne $obj.PSObject.Properties['id'] -and $null -ne $obj.id) {\r\n"
        + "                $hasId = $true; $raw = $obj.id\r\n"
        + "                if ($raw -is [string]) { $reqId = '\"' + ($raw -replace '\"','\\\"') + '\"' }\r\n"
        + "                elseif ($raw -is [int] -or $raw -is [long] -or $raw -is [double]) { $reqId = \"$raw\" }\r\n"
        + "                else { $reqId = '\"' + [string]$raw + '\"' }\r\n"
        + "            }\r\n"
        + "        } catch {}\r\n"
        + "        $ct   = New-Object System.Net.Http.StringContent($line, [System.Text.Encoding]::UTF8, 'application/json')\r\n"
        + "        $resp = $client.PostAsync($url, $ct).GetAwaiter().GetResult()\r\n"
        + "        if ([int]$resp.StatusCode -eq 200) {\r\n"
        + "            $body = $resp.Content.ReadAsStringAsync().GetAwaiter().GetResult().Trim()\r\n"
        + "            if ($body) { [Console]::WriteLine($body); [Console]::Out.Flush() }\r\n"
        + "        }\r\n"
        + "    } catch [System.Net.Http.HttpRequestException] {\r\n"
        + "        if ($hasId) {\r\n"
        + "            $err = \"{`\"jsonrpc`\":`\"2.0`\",`\"id`\":$reqId,`\"error`\":{`\"code`\":-32603,`\"message`\":`\"Minecraft is not running.`\"}}\"\r\n"
        + "            [Console]::WriteLine($err); [Console]::Out.Flush()\r\n"
        + "        }\r\n"
        + "    } catch {\r\n"
        + "        if ($hasId) {\r\n"
        + "            $msg = $_.Exception.Message -replace '\"', \"'\"\r\n"
        + "            $err = \"{`\"jsonrpc`\":`\"2.0`\",`\"id`\":$reqId,`\"error`\":{`\"code`\":-32603,`\"message`\":`\"Bridge error: $msg`\"}}\"\r\n"
        + "            [Console]::WriteLine($err); [Console]::Out.Flush()\r\n"
        + "        }\r\n"
        + "    }\r\n"
        + "}\r\n";

    private static final String MAC_BRIDGE =
        "#!/bin/bash\n"
        + "# LorreRia stdio->HTTP bridge. Auto-generated \u2014 do not edit.\n"
        + "URL='http://127.0.0.1:25566/mcp'\n"
        + "while IFS= read -r line; do\n"
        + "    [ -z \"$line\" ] && continue\n"
        + "    response=$(printf '%s' \"$line\" | curl -sf -X POST \\\n"
        + "        -H 'Content-Type: application/json; charset=utf-8' \\\n"
        + "        --data @- --max-time 30 \"$URL\" 2>/dev/null)\n"
        + "    if [ $? -eq 0 ] && [ -n \"$response\" ]; then\n"
        + "        printf '%s\\n' \"$response\"\n"
        + "    fi\n"
        + "done\n";

    /**
     * Writes a platform-appropriate bridge script that forwards stdio MCP
     * messages to Minecraft's HTTP endpoint and returns its path.
     * Returns {@code null} on I/O error or unsupported OS.
     */
    private static Path writeBridgeScript(Path claudeDir) {
        try {
            if (getOsType() == OsType.WINDOWS) {
                Path ps1 = claudeDir.resolve("mcp-bridge.ps1");
                Files.writeString(ps1, WINDOWS_BRIDGE, StandardCharsets.UTF_8);
                LOGGER.info("[LorreRia] Wrote bridge script \u2192 {}", ps1);
                return ps1;
            } else if (getOsType() == OsType.MAC) {
                Path sh = claudeDir.resolve("mcp-bridge.sh");
                Files.writeString(sh, MAC_BRIDGE, StandardCharsets.UTF_8);
                sh.toFile().setExecutable(true);
                LOGGER.info("[LorreRia] Wrote bridge script \u2192 {}", sh);
                return sh;
            }
        } catch (IOException e) {
            LOGGER.error("[LorreRia] Failed to write bridge script: {}", e.getMessage());
        }
        return null;
    }

    /** Builds a {@code {command, args}} JSON entry for the bridge script. */
    private static JsonObject buildBridgeEntry(Path bridgePath) {
        JsonObject entry = new JsonObject();
        JsonArray args = new JsonArray();
        if (getOsType() == OsType.WINDOWS) {
            entry.addProperty("command", "powershell");
            args.add("-ExecutionPolicy");
            args.add("Bypass");
            args.add("-File");
            args.add(bridgePath.toString());
        } else {
            entry.addProperty("command", "bash");
            args.add(bridgePath.toString());
        }
        entry.add("args", args);
        return entry;
    }

    // ── restart ──────────────────────────────────────────────────────────────

    public static boolean restartClaudeDesktop() {
        return switch (getOsType()) {
            case WINDOWS -> restartWindows();
            case MAC     -> restartMac();
            case UNSUPPORTED -> false;
        };
    }

    private static boolean restartWindows() {
        try {
            new ProcessBuilder("taskkill", "/F", "/IM", "claude.exe")
                    .inheritIO().start().waitFor();
            Thread.sleep(1500);
            String local = System.getenv("LOCALAPPDATA");
            for (String path : new String[]{
                    local + "\\AnthropicClaude\\Claude.exe",
                    System.getenv("PROGRAMFILES") + "\\Claude\\Claude.exe"}) {
                File exe = new File(path);
                if (exe.exists()) {
                    new ProcessBuilder(exe.getAbsolutePath()).start();
                    return true;
                }
            }
            LOGGER.warn("[LorreRia] Claude.exe not found — user must restart manually.");
            return false;
        } catch (Exception e) {
            LOGGER.error("[LorreRia] restartWindows: {}", e.getMessage());
            return false;
        }
    }

    private static boolean restartMac() {
        try {
            new ProcessBuilder("killall", "Claude").inheritIO().start().waitFor();
            Thread.sleep(1500);
            new ProcessBuilder("open", "/Applications/Claude.app").start();
            return true;
        } catch (Exception e) {
            LOGGER.error("[LorreRia] restartMac: {}", e.getMessage());
            return false;
        }
    }
}

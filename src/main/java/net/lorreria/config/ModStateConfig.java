package net.lorreria.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Persists mod state to {@code config/lorreria.properties}.
 * Values are written immediately on every setter call.
 */
public class ModStateConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path CONFIG_FILE = Paths.get("config", "lorreria.properties");

    private static final Properties props = new Properties();

    public static void load() {
        if (Files.exists(CONFIG_FILE)) {
            try (InputStream is = Files.newInputStream(CONFIG_FILE)) {
                props.load(is);
            } catch (IOException e) {
                LOGGER.warn("[LorreRia] Could not load state config: {}", e.getMessage());
            }
        }
    }

    private static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            try (OutputStream os = Files.newOutputStream(CONFIG_FILE)) {
                props.store(os, "LorreRia state — do not edit manually");
            }
        } catch (IOException e) {
            LOGGER.warn("[LorreRia] Could not save state config: {}", e.getMessage());
        }
    }

    // ── accessors ────────────────────────────────────────────────────────────

    public static boolean isFirstRunDone() {
        return "true".equals(props.getProperty("firstRunDone", "false"));
    }

    public static void setFirstRunDone(boolean done) {
        props.setProperty("firstRunDone", String.valueOf(done));
        save();
    }

    public static boolean isClaudeConfigured() {
        return "true".equals(props.getProperty("claudeConfigured", "false"));
    }

    public static void setClaudeConfigured(boolean configured) {
        props.setProperty("claudeConfigured", String.valueOf(configured));
        save();
    }

    /** When {@code true} (default), the "Claude not found" popup is suppressed. */
    public static boolean isDontShowClaudeNotFound() {
        return "true".equals(props.getProperty("dontShowClaudeNotFound", "true"));
    }

    public static void setDontShowClaudeNotFound(boolean dontShow) {
        props.setProperty("dontShowClaudeNotFound", String.valueOf(dontShow));
        save();
    }

    /** Clears all state and saves the empty config. */
    public static void reset() {
        props.clear();
        save();
        LOGGER.info("[LorreRia] State config reset.");
    }
}

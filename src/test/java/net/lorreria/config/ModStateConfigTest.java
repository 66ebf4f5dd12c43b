/*
 * These tests check that ModStateConfig.load reads its flags from config/lorreria.properties under
 * the working directory. Each test first keeps the file's existing content and resets the
 * in-memory state. Afterwards it restores or deletes the file and reloads, so the game sees what
 * it had before.
 */
package net.lorreria.config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * config/lorreria.properties under the working directory (target/game in tests). The file as it
 * was is put back afterwards, since the game reads it.
 */
class ModStateConfigTest {

    private static final Path FILE = Path.of("config", "lorreria.properties");
    private String saved;

    @BeforeEach
    void keep() throws Exception {
        // ISO-8859-1 maps every byte to one char, so the saved content is written back byte for
        // byte, whatever it holds.
        saved = Files.exists(FILE) ? Files.readString(FILE, StandardCharsets.ISO_8859_1) : null;
        ModStateConfig.reset();
    }

    @AfterEach
    void putBack() throws Exception {
        ModStateConfig.reset();
        if (saved == null) Files.deleteIfExists(FILE);
        else Files.writeString(FILE, saved, StandardCharsets.ISO_8859_1);
        // Reloading after the restore makes the in-memory flags match the file again, not the
        // reset defaults.
        ModStateConfig.load();
    }

    @Test
    void loadReadsTheFileBack() throws Exception {
        Files.writeString(FILE, "claudeConfigured=true\nfirstRunDone=true\n", StandardCharsets.ISO_8859_1);
        // Writing the file alone changes nothing until load runs, as the false value before the
        // call shows.
        assertFalse(ModStateConfig.isClaudeConfigured());
        ModStateConfig.load();
        assertTrue(ModStateConfig.isClaudeConfigured());
        assertTrue(ModStateConfig.isFirstRunDone());
    }
}

// Stand-in for FML's FMLPaths (not the real loader): the game folder is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    public Path get() { return Path.of("").toAbsolutePath(); }
}

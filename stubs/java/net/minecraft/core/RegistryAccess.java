// Stand-in for Minecraft's RegistryAccess (not the real game): what item stacks need to save and load.
package net.minecraft.core;

public class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();
}

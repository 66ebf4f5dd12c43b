// Stand-in for Minecraft's InputConstants (not the real game): the key codes the mod and the stand-in screens compare with.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
}

// Stand-in for Minecraft's Heightmap (not the real game): the heightmap kinds the mod reads.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}

// Stand-in for Minecraft's Biome (not the real game): the superflat world is all plains.
package net.minecraft.world.level.biome;

public class Biome {}

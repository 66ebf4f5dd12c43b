// Stand-in for Minecraft's Difficulty (not the real game).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public String getSerializedName() { return name().toLowerCase(); }
}

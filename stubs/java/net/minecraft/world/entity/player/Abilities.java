// Stand-in for Minecraft's Abilities (not the real game).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
}

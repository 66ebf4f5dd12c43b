// Stand-in for Minecraft's Packet (not the real game): the stand-in has no network, so packets are plain values.
package net.minecraft.network.protocol;

public interface Packet<T> {}

// Stand-in for Minecraft's Options (not the real game): the stand-in has no keyboard, so no key is ever held.
package net.minecraft.client;

public class Options {}

// Stand-in for Minecraft's ResourceKey (not the real game): a typed id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }

    @Override public String toString() { return "ResourceKey[" + location + "]"; }
}

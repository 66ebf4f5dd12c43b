// Stand-in for Minecraft's Holder (not the real game): a registered value and its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key, T value) {
    public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
}

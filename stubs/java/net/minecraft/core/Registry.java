// Stand-in for Minecraft's (defaulted) registries (not the real game): ids to values in registration order,
// unknown ids answering the default value as the real DefaultedRegistry does.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;

public class Registry<T> {
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(String defaultId) { this.defaultId = ResourceLocation.parse(defaultId); }

    public <V extends T> V register(String id, V value) {
        ResourceLocation loc = ResourceLocation.parse(id);
        // A repeated id replaces the earlier value here. The game's registries reject a duplicate
        // key.
        byId.put(loc, value);
        ids.put(value, loc);
        return value;
    }

    public T get(ResourceLocation id) {
        Bootstrap.bootStrap();
        T v = id == null ? null : byId.get(id);
        return v != null ? v : byId.get(defaultId);
    }

    public ResourceLocation getKey(T value) {
        Bootstrap.bootStrap();
        return ids.getOrDefault(value, defaultId);
    }

    public boolean containsKey(ResourceLocation id) {
        Bootstrap.bootStrap();
        return byId.containsKey(id);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Bootstrap.bootStrap();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        byId.forEach((k, v) -> out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(k), v)));
        return out;
    }
}

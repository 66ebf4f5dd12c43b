// Stand-in for Minecraft's ResourceLocation (not the real game): namespace:path ids.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation parse(String id) {
        ResourceLocation r = tryParse(id);
        // Here one message covers both parts, whereas the game's message says whether the
        // namespace or the path is invalid.
        if (r == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + id);
        return r;
    }

    public static ResourceLocation tryParse(String id) {
        int i = id.indexOf(':');
        String ns = i >= 0 ? id.substring(0, i) : "minecraft";
        String path = i >= 0 ? id.substring(i + 1) : id;
        if (ns.isEmpty()) ns = "minecraft";
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new ResourceLocation(ns, path);
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}

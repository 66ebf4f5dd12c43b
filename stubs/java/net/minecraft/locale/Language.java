// Stand-in for Minecraft's Language (not the real game): en_us texts read from assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> texts = new ConcurrentHashMap<>();

    public static Language getInstance() { return INSTANCE; }

    /**
     * Every key comes back unchanged until load has been called for its namespace, whereas the
     * game loads its language files at startup.
     */
    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }

    /** Loads every en_us.json of one namespace found on the classpath. */
    public void load(String namespace) {
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (var reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the " + namespace + " language file", e);
        }
    }
}

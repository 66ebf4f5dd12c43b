// Stand-in for Minecraft's TranslatableContents (not the real game): a key resolved through Language, args filled in.
package net.minecraft.network.chat.contents;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    @Override public String text() {
        String template = Language.getInstance().getOrDefault(key);
        // With no arguments the template is shown as it is, as the game does for a template it cannot split.
        if (args.length == 0) return template;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(template, values);
        } catch (IllegalFormatException e) {
            return template;
        }
    }
}

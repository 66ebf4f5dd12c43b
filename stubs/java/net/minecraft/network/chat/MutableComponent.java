// Stand-in for Minecraft's MutableComponent (not the real game).
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final ComponentContents contents;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents getContents() { return contents; }
    /**
     * There are no appended siblings here, so this returns only the contents' own text.
     */
    @Override public String getString() { return contents.text(); }
    @Override public String toString() { return getString(); }
}

// Stand-in for Minecraft's IntTag (not the real game).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return 3; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}

// Stand-in for Minecraft's NBT Tag (not the real game): the types the mod and item stacks use, in the NBT binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 3 -> IntTag.valueOf(in.readInt());
            case 8 -> StringTag.valueOf(in.readUTF());
            case 9 -> ListTag.load(in);
            case TAG_COMPOUND -> CompoundTag.load(in);
            default -> throw new IOException("Unsupported tag type " + type);
        };
    }
}

// Stand-in for Minecraft's ListTag (not the real game): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * Any tag type is accepted here, while the game's ListTag refuses a tag whose type differs
     * from its elements.
     */
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) { return list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public byte getId() { return 9; }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag load(DataInput in) throws IOException {
        ListTag l = new ListTag();
        byte type = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) l.add(Tag.read(type, in));
        return l;
    }
}

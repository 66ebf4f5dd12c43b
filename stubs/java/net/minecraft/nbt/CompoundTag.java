// Stand-in for Minecraft's CompoundTag (not the real game): named tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public boolean contains(String key) { return tags.containsKey(key); }

    /**
     * Only an IntTag counts here. The game's getInt also reads other numeric tags such as byte,
     * short or long.
     */
    public int getInt(String key) { return tags.get(key) instanceof IntTag t ? t.value() : 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.value() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == type) ? t : new ListTag();
    }

    @Override public byte getId() { return 10; }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag load(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            c.put(key, Tag.read(type, in));
        }
        return c;
    }
}

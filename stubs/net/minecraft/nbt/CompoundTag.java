// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CompoundTag implements Tag {
    static final Type TYPE = new Type() {
        public Tag m_7300_(DataInput in, int depth, NbtAccounter accounter) throws IOException {
            if (depth > 512) {
                throw new RuntimeException("NBT depth > 512");
            }
            CompoundTag tag = new CompoundTag();
            for (int id; (id = in.readByte()) != 0; ) {
                tag.m_128365_(in.readUTF(), Tag.read(id, in, depth + 1, accounter));
            }
            return tag;
        }
    };

    private final Map<String, Tag> entries = new TreeMap<>();

    public Set<String> m_128431_() {
        return entries.keySet();
    }

    public void m_128365_(String key, Tag value) {
        entries.put(key, value);
    }

    public Tag m_128423_(String key) {
        return entries.get(key);
    }

    public String m_128461_(String key) {
        return entries.get(key) instanceof StringTag s ? s.value() : "";
    }

    /**
     * The type argument is ignored here, unlike the game's CompoundTag, which gives an empty list
     * when a non-empty list holds another element type.
     */
    public ListTag m_128437_(String key, int type) {
        return entries.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public String toString() {
        return entries.toString();
    }
}

// Stand-in for Minecraft's Tag: one NBT value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public interface Tag {
    /**
     * Returns toString, so a compound prints as {key=value}, unlike the game's SNBT form
     * {key:value}.
     */
    default String m_7916_() {
        return toString();
    }

    // The game's TagType; its load is m_7300_.
    interface Type {
        Tag m_7300_(DataInput in, int depth, NbtAccounter accounter) throws IOException;
    }

    record StringTag(String value) implements Tag {
        public String toString() {
            return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
    }

    static Tag read(int id, DataInput in, int depth, NbtAccounter accounter) throws IOException {
        return switch (id) {
            case 10 -> CompoundTag.TYPE.m_7300_(in, depth, accounter);
            case 9 -> ListTag.TYPE.m_7300_(in, depth, accounter);
            case 8 -> new StringTag(in.readUTF());
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}

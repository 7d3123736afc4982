// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    static final Type TYPE = new Type() {
        // Nothing is charged to the accounter, unlike the game's ListTag, which accounts bytes for
        // the list and its entries.
        public Tag m_7300_(DataInput in, int depth, NbtAccounter accounter) throws IOException {
            if (depth > 512) {
                throw new RuntimeException("NBT depth > 512");
            }
            int id = in.readByte();
            ListTag list = new ListTag();
            for (int i = in.readInt(); i > 0; i--) {
                list.add(Tag.read(id, in, depth + 1, accounter));
            }
            return list;
        }
    };
}

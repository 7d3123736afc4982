// Stand-in for Minecraft's NbtIo.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class NbtIo {
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128934_(new DataInputStream(new GZIPInputStream(in)), NbtAccounter.f_128917_);
    }

    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readByte() != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) CompoundTag.TYPE.m_7300_(in, 0, accounter);
    }
}

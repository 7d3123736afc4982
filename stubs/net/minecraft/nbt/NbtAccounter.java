// Stand-in for Minecraft's NbtAccounter: unlimited, counts nothing.
package net.minecraft.nbt;

public class NbtAccounter {
    public static final NbtAccounter f_128917_ = new NbtAccounter();
}

// Stand-in for Minecraft's LevelStorageSource: reads a world's level.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class LevelStorageSource {
    public static CompoundTag readLevelDat(Path levelDat) throws IOException {
        try (InputStream in = Files.newInputStream(levelDat)) {
            return NbtIo.m_128939_(in);
        }
    }
}

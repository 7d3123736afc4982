/*
 * Tests, on the stub game classes with the mixins applied, that LevelStorageSource.readLevelDat
 * turns a level.dat nested past depth 512 into a flat rule sequence, returns shallow files as
 * NbtIo reads them, and reports a non-gzip file with a fixed message. It also checks that the
 * NbtFlattenerContext bypass flag lifts the depth limit only on the thread that set it.
 */
package net.galrarix.nbtflattener;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.concurrent.*;
import net.minecraft.nbt.*;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.fml.loading.MixinLauncher;
import org.junit.jupiter.api.*;

class NbtFlattenerTest {
    // From make-level-dat.py: deep.dat nests its rule 300 times, past depth 512; shallow.dat 3 times.
    static final Path DEEP = Path.of("src/test/resources/deep.dat");
    static final Path SHALLOW = Path.of("src/test/resources/shallow.dat");

    @BeforeAll
    static void start() throws IOException {
        // Mixin must be booted and its class transformer installed before any net.minecraft class
        // loads, or those classes load without the mixins.
        MixinLauncher.start();
    }

    /**
     * Goes around LevelStorageSource, so the depth limit holds: DEEP throws here rather than being
     * flattened.
     */
    static CompoundTag readDirectly(Path levelDat) throws IOException {
        return NbtIo.m_128939_(Files.newInputStream(levelDat));
    }

    @Test
    void tooDeepLevelDatIsFlattened() throws IOException {
        assertEquals("{Data={LevelName=\"Deep World\", rule={sequence=[{type=\"minecraft:a\"}, {type=\"minecraft:b\"}, "
                + "{type=\"minecraft:c0\"}, {type=\"minecraft:c1\"}, {type=\"minecraft:c2\"}], type=\"minecraft:sequence\"}}}",
                LevelStorageSource.readLevelDat(DEEP).m_7916_());
        // The read has to clear the bypass flag when done, or later reads on this thread would
        // skip the depth limit.
        assertFalse(NbtFlattenerContext.shouldBypass());
    }

    @Test
    void otherReadsAreLeftAlone() throws IOException {
        assertEquals(readDirectly(SHALLOW).m_7916_(), LevelStorageSource.readLevelDat(SHALLOW).m_7916_());
        assertTrue(assertThrows(RuntimeException.class, () -> readDirectly(DEEP)).getMessage().contains("depth > 512"));
        assertEquals("Failed to buffer level.dat for NBT pruning", assertThrows(RuntimeException.class,
                () -> LevelStorageSource.readLevelDat(Path.of("src/test/resources/not-gzip.dat"))).getMessage());
    }

    @Test
    void bypassRaisesTheLimitOnlyOnItsThread() throws Exception {
        NbtFlattenerContext.setBypass(true);
        try {
            assertNotNull(readDirectly(DEEP));
            FutureTask<CompoundTag> otherThread = new FutureTask<>(() -> readDirectly(DEEP));
            new Thread(otherThread).start();
            // The FutureTask wraps the other thread's RuntimeException in an ExecutionException,
            // so the depth message is on its cause.
            assertTrue(assertThrows(ExecutionException.class, otherThread::get).getCause().getMessage().contains("depth > 512"));
        } finally {
            NbtFlattenerContext.setBypass(false);
        }
    }
}

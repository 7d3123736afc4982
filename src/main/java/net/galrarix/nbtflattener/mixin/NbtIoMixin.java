/*
 * Hooks the head of NbtIo.readCompressed and acts only when a class whose name contains
 * LevelStorageSource is on the call stack. It buffers the stream, gunzips and reads it; if that
 * read throws a RuntimeException mentioning "depth > 512", it reads again with the thread-local
 * bypass on, so the tag-type mixins allow depth 4096. The result is then rebuilt by
 * smartPruneSequences, which inlines nested minecraft:sequence entries and drops repeated ones.
 */
package net.galrarix.nbtflattener.mixin;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.galrarix.nbtflattener.NbtFlattenerContext;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NbtIo.class)
public class NbtIoMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    @Inject(at = @At("HEAD"), method = "readCompressed(Ljava/io/InputStream;)Lnet/minecraft/nbt/CompoundTag;", cancellable = true, remap = true)
    private static void onReadCompressed(InputStream is, CallbackInfoReturnable<CompoundTag> cir) {
        // Only intercept reads that come from level storage
        boolean isLevelDat = false;
        // The whole stack is walked on every compressed read, stopping at the first matching
        // frame.
        for (StackTraceElement el : Thread.currentThread().getStackTrace()) {
            if (el.getClassName().contains("LevelStorageSource")) {
                isLevelDat = true;
                break;
            }
        }

        // Returning without a return value lets the original readCompressed run as usual.
        if (!isLevelDat) {
            return;
        }

        try {
            // Buffering the bytes allows a second pass, since the original stream cannot be
            // rewound after the first read consumes it.
            byte[] bytes = is.readAllBytes();

            // Read directly, as the compressed-read call would re-enter this hook.
            try (DataInputStream firstPass = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
                cir.setReturnValue(NbtIo.m_128934_(firstPass, NbtAccounter.f_128917_));
            } catch (RuntimeException e) {
                // Any other runtime failure, including one with a null message, is rethrown
                // unchanged.
                if (e.getMessage() == null || !e.getMessage().contains("depth > 512")) {
                    throw e;
                }
                LOGGER.warn("[NBT Flattener] Detected depth > 512 in level.dat. Bypassing limit and applying smart deduplication...");

                DataInputStream dataInputStream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)));

                // The flag must be set before the read so the load mixins see it; the finally
                // block clears it so later reads on this thread keep the 512 limit.
                NbtFlattenerContext.setBypass(true);
                try (dataInputStream) {
                    CompoundTag corruptedTag = NbtIo.m_128934_(dataInputStream, NbtAccounter.f_128917_);
                    cir.setReturnValue((CompoundTag) smartPruneSequences(corruptedTag));
                } finally {
                    NbtFlattenerContext.setBypass(false);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to buffer level.dat for NBT pruning", e);
        }
    }

    /**
     * Rebuilds the tree bottom-up into new tags, so nested sequences are already pruned before
     * their parent is flattened.
     */
    private static Tag smartPruneSequences(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            CompoundTag result = new CompoundTag();
            for (String key : compound.m_128431_()) {
                result.m_128365_(key, smartPruneSequences(compound.m_128423_(key)));
            }

            if ("minecraft:sequence".equals(result.m_128461_("type"))) {
                ListTag originalList = result.m_128437_("sequence", 10);
                // A sequence with zero or one entry is left as rebuilt.
                if (originalList.size() > 1) {
                    ListTag newList = new ListTag();
                    Set<String> seen = new HashSet<>();
                    flattenAndDeduplicate(originalList, newList, seen);
                    // Flattening can also grow the list: [seq[A,B], seq[A,C]] (size 2) becomes
                    // [A,B,C] (size 3), so nothing is logged, yet the new list still replaces the
                    // old.
                    if (newList.size() < originalList.size()) {
                        int removed = originalList.size() - newList.size();
                        LOGGER.info("[NBT Flattener] Flattened and deduplicated a 'minecraft:sequence'! Removed {} redundant nested rules.", removed);
                    }
                    result.m_128365_("sequence", newList);
                }
            }
            return result;
        } else if (tag instanceof ListTag list) {
            ListTag result = new ListTag();
            for (Tag t : list) {
                result.add(smartPruneSequences(t));
            }
            return result;
        }
        return tag;
    }

    /**
     * Nested sequence entries are inlined recursively at any depth, and one shared seen set spans
     * every level, so a duplicate is dropped wherever it reappears and the first occurrence keeps
     * its place.
     */
    private static void flattenAndDeduplicate(ListTag list, ListTag target, Set<String> seen) {
        for (Tag t : list) {
            if (t instanceof CompoundTag c && "minecraft:sequence".equals(c.m_128461_("type"))) {
                ListTag nestedList = c.m_128437_("sequence", 10);
                flattenAndDeduplicate(nestedList, target, seen);
            } else {
                // The m_7916_ string is the identity key: two entries count as duplicates when
                // these strings match.
                String serialized = t.m_7916_();
                if (seen.add(serialized)) {
                    target.add(t);
                }
            }
        }
    }
}

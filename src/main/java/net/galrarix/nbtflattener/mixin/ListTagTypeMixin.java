/*
 * Swaps the constant 512 in load of ListTag's anonymous type class for EXPANDED_DEPTH (4096), but
 * only while the current thread's bypass flag is set; otherwise the original value passes through
 * unchanged.
 */
package net.galrarix.nbtflattener.mixin;

import net.galrarix.nbtflattener.NbtFlattenerContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "net.minecraft.nbt.ListTag$1")
public class ListTagTypeMixin {

    @ModifyConstant(
            method = "load",
            constant = @Constant(intValue = 512)
    )
    private int increaseDepthLimit(int original) {
        if (NbtFlattenerContext.shouldBypass()) {
            return NbtFlattenerContext.EXPANDED_DEPTH;
        }
        return original;
    }
}

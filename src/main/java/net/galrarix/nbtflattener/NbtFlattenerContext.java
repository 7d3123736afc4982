/*
 * Holds a per-thread flag that the tag-type mixins read to choose between the usual 512 depth
 * limit and EXPANDED_DEPTH.
 */
package net.galrarix.nbtflattener;

public class NbtFlattenerContext {
    public static final int EXPANDED_DEPTH = 4096;

    private static final ThreadLocal<Boolean> BYPASS_DEPTH_LIMIT = ThreadLocal.withInitial(() -> false);

    public static void setBypass(boolean value) {
        BYPASS_DEPTH_LIMIT.set(value);
    }

    public static boolean shouldBypass() {
        return BYPASS_DEPTH_LIMIT.get();
    }
}

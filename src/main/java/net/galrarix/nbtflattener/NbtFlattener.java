/*
 * Registers the nbtflattener mod entry class; its constructor takes the loading context but does
 * no setup.
 */
package net.galrarix.nbtflattener;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("nbtflattener")
public class NbtFlattener {
    public static final String MODID = "nbtflattener";

    public NbtFlattener(FMLJavaModLoadingContext context) {
    }
}

// Stand-in for FML's FMLEnvironment: the side the loader started as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * In this stub dist is fixed to DEDICATED_SERVER until reassigned; in FML the loader sets it
     * at launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}

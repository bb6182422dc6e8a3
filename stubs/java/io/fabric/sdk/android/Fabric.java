// Stand-in for the crash reporting SDK's entry point: with() takes the kits and lets start-up go on.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Keeps the application context and the kits; the last call wins, as with a process restart. */
    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric(context.getApplicationContext(),
                Collections.unmodifiableList(Arrays.asList(kits.clone())));
        singleton = fabric;
        return fabric;
    }
}

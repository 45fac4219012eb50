// Stand-in for Fabric's SDK entry point (not served by Maven Central): records the kits started with it.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static final List<Object> KITS = new ArrayList<>();

    public static synchronized void with(Context context, Object... kits) {
        Collections.addAll(KITS, kits);
    }

    public static synchronized List<Object> getStartedKits() {
        return Collections.unmodifiableList(new ArrayList<>(KITS));
    }
}

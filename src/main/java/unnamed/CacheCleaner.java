/*
 * Deletes everything under the application's cache directory but keeps the directory itself;
 * clear() removes each entry depth-first.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Empties the application's cache directory (on sign-out).
 */
public class CacheCleaner {
    private final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; plain files list null
     * and skip the loop.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            Logger.debug("Could not delete %s", file);
        }
    }
}

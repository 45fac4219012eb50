package unnamed;

import java.io.File;

/**
 * Where the app's log file lives (in the app's files folder): the feedback email attaches it
 * when it exists and is not empty.
 */
public final class LogFileProvider {
    private LogFileProvider() {
    }

    public static File getLogFile() {
        return new File(BaseApplication.instance.getFilesDir(), "fxtrade.log");
    }
}

// Stand-in for Fabric Crashlytics (not served by Maven Central): records the calls (log lines,
// logged exceptions, user id) in memory instead of reporting them.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    private static final List<String> LOGS = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static String userIdentifier;

    public static synchronized void log(String msg) {
        LOGS.add(msg);
    }

    public static synchronized void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized List<String> getRecordedLogs() {
        return Collections.unmodifiableList(new ArrayList<>(LOGS));
    }

    public static synchronized List<Throwable> getRecordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(EXCEPTIONS));
    }

    public static synchronized String getRecordedUserIdentifier() {
        return userIdentifier;
    }
}

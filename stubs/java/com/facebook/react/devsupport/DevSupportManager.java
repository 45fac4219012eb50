// Stand-in for React Native (not runnable on the JVM; not served for this use): developer support (reload, dev menu); records requests, nothing to reload here.
package com.facebook.react.devsupport;

public class DevSupportManager {
    private int reloads;
    private int devOptionsShown;

    public synchronized void handleReloadJS() {
        reloads++;
    }

    public synchronized void showDevOptionsDialog() {
        devOptionsShown++;
    }

    public synchronized int getReloadCount() {
        return reloads;
    }

    public synchronized int getDevOptionsShownCount() {
        return devOptionsShown;
    }
}

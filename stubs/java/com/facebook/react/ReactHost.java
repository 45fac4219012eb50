// Stand-in for React Native (not runnable on the JVM; not served for this use): the new-architecture React host. No member is called; an application without one answers null.
package com.facebook.react;

public interface ReactHost {
}

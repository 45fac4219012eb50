// Stand-in for Firebase Remote Config's value type (not served by Maven Central).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    long asLong();

    double asDouble();

    /** One of FirebaseRemoteConfig.VALUE_SOURCE_STATIC, _DEFAULT, _REMOTE. */
    int getSource();
}

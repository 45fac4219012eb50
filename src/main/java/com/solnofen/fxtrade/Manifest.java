/*
 * Holds the permission name used for cloud-to-device messages.
 */
package com.solnofen.fxtrade;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solnofen.fxtrade.permission.C2D_MESSAGE";
    }
}

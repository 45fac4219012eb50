/*
 * Holds one string key and one string value, both fixed at construction.
 */
package com.solnofen.fxtrade.login.lib.common;

public class KeyValueEntry {

    public final String key;
    public final String value;

    public KeyValueEntry(String aKey, String aValue) {
        this.key = aKey;
        this.value = aValue;
    }

}

/*
 * Activity-side registry to which the tablet helper adds and removes back entries by tag.
 */
package com.solnofen.fxtrade.lib;

public interface BackPressedInterface {
    public void addBackEntry(String tag);
    public void removeBackEntry(String tag);
}

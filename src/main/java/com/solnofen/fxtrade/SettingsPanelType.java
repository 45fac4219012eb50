/*
 * Kinds of settings panel: general settings or language selection.
 */
package com.solnofen.fxtrade;

public enum SettingsPanelType {
    SETTINGS, LANGUAGE
}

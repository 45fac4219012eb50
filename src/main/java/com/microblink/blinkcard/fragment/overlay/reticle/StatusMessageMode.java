/*
 * Two status-message timing modes; withoutDelay turns DELAYED into IMMEDIATE.
 */
package com.microblink.blinkcard.fragment.overlay.reticle;

public enum StatusMessageMode {
    IMMEDIATE,
    DELAYED;

    public StatusMessageMode withoutDelay() {
        if (this == DELAYED) {
            return IMMEDIATE;
        }
        return this;
    }
}

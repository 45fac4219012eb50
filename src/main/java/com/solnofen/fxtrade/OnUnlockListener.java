/*
 * Callback interface that receives a code string through onUnlock.
 */
package com.solnofen.fxtrade;

interface OnUnlockListener {
    public void onUnlock(String code);
}

/*
 * Single callback from the app list adapter to its hosting screen.
 */
package com.hihonor.android.tallavex.cota2.ui;

/**
 * Told when the user changes the app selection, so the screen shows its save bar.
 */
public interface SaveLayoutListener {
    void onSaveLayoutShow();
}

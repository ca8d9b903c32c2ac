package com.obrelia.mpl.listeners;

/**
 * Opens the expiry picker at a given year and zero-based month.
 */
public interface DateDialogCallback {
    void onDialogCall(int year, int month);
}

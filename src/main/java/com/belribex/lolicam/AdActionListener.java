package com.belribex.lolicam;

/**
 * Told when the user confirms an ad dialog (AdDialogFragment's affirm button).
 */
public interface AdActionListener {
    void onAction();
}

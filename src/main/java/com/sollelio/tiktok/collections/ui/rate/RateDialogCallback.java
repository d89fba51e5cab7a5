package com.sollelio.tiktok.collections.ui.rate;

import android.os.Bundle;

/**
 * Receives the buttons of the rate and feedback steps; each step reports its own id.
 */
public interface RateDialogCallback {
    /**
     * step is the id of the popup, e.g. 6 for the thank-you step and 7 for the request step.
     */
    void onClickPositiveButton(int step, Bundle data);

    void onClickNegativeButton(int step);

    void onClickTextSearch(int step);
}

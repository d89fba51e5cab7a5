package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Offers to request the ringtone the user did not find, step id 7.
 */
public class PopupToRequestRing extends RatePopupLayout {
    public PopupToRequestRing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound after super.onFinishInflate, once the child views exist. Both buttons report step
        // 7.
        bindNegativeButton(7);
        bindPositiveButton(7);
    }
}

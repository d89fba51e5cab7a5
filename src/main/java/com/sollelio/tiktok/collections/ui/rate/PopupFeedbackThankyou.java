/*
 * The thank-you step of the rate flow. Both its buttons report step 6, so the callback tells them
 * apart only by which method is called.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The thank-you step after a feedback, step id 6.
 */
public class PopupFeedbackThankyou extends RatePopupLayout {
    public PopupFeedbackThankyou(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindNegativeButton(6);
        bindPositiveButton(6);
    }
}

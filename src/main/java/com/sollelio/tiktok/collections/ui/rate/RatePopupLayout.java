/*
 * The base view for rate steps. Subclasses call the bind methods with their step id after
 * inflation, and each button found then reports to the callback. The callback is read at click
 * time, so it may be set after binding. A missing button or a null callback does nothing.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollelio.tiktok.collections.R;

/**
 * A step of the rate flow with a dismiss and a submit button that report to the callback.
 */
public class RatePopupLayout extends LinearLayout {
    protected RateDialogCallback callback;

    public RatePopupLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }

    protected void bindNegativeButton(int step) {
        View button = findViewById(R.id.rate_dismiss_button);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (callback != null) callback.onClickNegativeButton(step);
            });
        }
    }

    protected void bindPositiveButton(int step) {
        View button = findViewById(R.id.rate_submit_button);
        if (button != null) {
            button.setOnClickListener(v -> {
                // The base class sends no extra data with the positive click.
                if (callback != null) callback.onClickPositiveButton(step, null);
            });
        }
    }
}

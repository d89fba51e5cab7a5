/*
 * Shows a prompt to rate the app in the store and forwards the answer to a RateDialogCallback:
 * submit calls onClickPositiveButton with code 3 and no bundle, dismiss calls
 * onClickNegativeButton with code 3, and neither does anything until setCallback has supplied a
 * callback.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollelio.tiktok.collections.R;

public class RateAppOnStoreLayout extends LinearLayout {

    private RateDialogCallback callback;

    public RateAppOnStoreLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.rate_submit_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickPositiveButton(3, null);
                }
            }
        });

        findViewById(R.id.rate_dismiss_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickNegativeButton(3);
                }
            }
        });
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }
}

/*
 * Shows the invitation to rate, with the rate button's label bolded inside the message, and
 * forwards the user's choice to a RateDialogCallback with code 1. The like button calls the
 * positive callback with no bundle and logs a like event. The dismiss button calls the negative
 * callback and logs both a not-now and a dislike event. Without a callback, neither button calls
 * or logs anything.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;

public class InviteRateAppLayout extends RelativeLayout {

    private RateDialogCallback callback;

    public InviteRateAppLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String bText = "<b>";
        String aText = "</b>";
        // The label is wrapped in b tags and passed as the format argument of rate_popp_message,
        // so only that part renders bold.
        String rate = bText + getResources().getString(R.string.rate_button) + aText;
        // HTML rendering ignores plain newlines, so each newline becomes a br tag to keep the
        // message's line breaks.
        String content = getResources().getString(R.string.rate_popp_message, rate).replace("\n", "<br/>");
        TextView contentView = findViewById(R.id.invite_rate_app_message);
        contentView.setText(Html.fromHtml(content));

        findViewById(R.id.invite_create_rate_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback runs before the events are logged.
                    callback.onClickPositiveButton(1, null);
                    AppMetrics.getInstance().logEvent("e2_rate_popup_invite_like");
                    Analytics.getInstance().logEvent("e2_rate_popup_invite_like");
                }
            }
        });

        findViewById(R.id.invite_dismiss_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickNegativeButton(1);
                    AppMetrics.getInstance().logEvent("e2_rate_popup_not_now");
                    Analytics.getInstance().logEvent("e2_rate_popup_not_now");
                    AppMetrics.getInstance().logEvent("e2_rate_popup_invite_dislike");
                    Analytics.getInstance().logEvent("e2_rate_popup_invite_dislike");
                }
            }
        });
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }
}

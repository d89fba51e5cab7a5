/*
 * Shows a rating popup message whose trailing search prompt is coloured and underlined, and opens
 * SearchActivity when the message is tapped. It extends RatePopupLayout, using that class's
 * callback field and its bindNegativeButton and bindPositiveButton methods, and passes code 7 on
 * every path.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.SearchActivity;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;

public class PopupToRequestOrSearch extends RatePopupLayout {

    public PopupToRequestOrSearch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Context.getColor exists from API 23 (M) onward; older releases fall back to the Resources
     * method.
     */
    private int getCompatColor(int color) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(color);
        } else {
            return getContext().getColor(color);
        }
    }

    /**
     * Starts the search screen, logs the open with the screen name derived from the application's
     * current source, and only then notifies the callback if one is set.
     */
    private void onSearchClicked(View v) {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        getContext().startActivity(intent);
        RingtoneCache.ScreenSource from = MainApplication.getInstance().getCurrFrom();
        String screenName = RingtoneCache.getScreenName(from);
        Analytics.getInstance().logEvent("e2_search_open");
        AppMetrics.getInstance().logSearchOpen(screenName);

        if (callback != null) {
            callback.onClickTextSearch(7);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView rateAppContentMsg = findViewById(R.id.text);

        String msgOne = getContext().getString(R.string.title_rate_msg);
        String msgOneTwo = msgOne +" "+ getContext().getString(R.string.search_msg);

        // Color and underline the search part after the title
        Spannable sb = new SpannableString(msgOneTwo);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getCompatColor(R.color.aqua));
        // The span starts one past the title to skip the joining space and runs to the end of the
        // text; for a 7-character title, index 7 is the space and styling covers index 8 onward.
        sb.setSpan(foregroundColorSpan, msgOne.length() + 1, msgOneTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(underlineSpan, msgOne.length() + 1, msgOneTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateAppContentMsg.setText(sb, TextView.BufferType.SPANNABLE);

        // The listener sits on the whole TextView, so tapping the title part also opens search.
        rateAppContentMsg.setOnClickListener(p -> {
            onSearchClicked(p);
        });

        bindNegativeButton(7);
        bindPositiveButton(7);
    }
}

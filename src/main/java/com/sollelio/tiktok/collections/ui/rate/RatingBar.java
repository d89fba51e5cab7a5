/*
 * Builds five equal-width text stars in code and keeps the rating as the number of filled ones. A
 * tap on star n calls setRating(n), which redraws the stars and passes the old and new values to
 * the listener. The rating starts at 0, with every star empty.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Five stars; a tap on the n-th sets the rating to n and tells the listener.
 */
public class RatingBar extends LinearLayout {
    public interface RatingChangeListener {
        void onRatingChanged(RatingBar bar, int previousRating, int rating);
    }

    private static final int STARS = 5;
    private int rating;
    private RatingChangeListener listener;

    public RatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Star values count from 1, so a tap on the first star gives rating 1. The star's child
        // index is its value minus one.
        for (int i = 1; i <= STARS; i++) {
            TextView star = new TextView(context);
            star.setTextSize(32);
            star.setGravity(Gravity.CENTER);
            final int value = i;
            star.setOnClickListener(v -> setRating(value));
            // A width of 0 with weight 1 splits the row evenly between the stars.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showStars();
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    public int getRating() {
        return rating;
    }

    /**
     * There is no range or change check. The listener fires even when the value is unchanged, and
     * any value of 5 or more fills every star.
     */
    public void setRating(int rating) {
        int previous = this.rating;
        this.rating = rating;
        showStars();
        if (listener != null) listener.onRatingChanged(this, previous, rating);
    }

    private void showStars() {
        for (int i = 0; i < STARS; i++) {
            TextView star = (TextView) getChildAt(i);
            // Child i is filled when i is below rating. With rating 3, children 0 to 2 get the
            // first glyph and colour; children 3 and 4 get the other glyph in gray.
            star.setText(i < rating ? "\u2605" : "\u2606");
            star.setTextColor(i < rating ? Color.rgb(255, 179, 0) : Color.GRAY);
        }
    }
}

/*
 * Lets the user pick a star rating, shows a coloured message for the chosen value, and on submit
 * reports the rating to a RateDialogCallback with code 2. The rating listener keeps ratedStars and
 * the status text in step with the bar and moves the view from PREPARE to RATED on the first
 * change. The submit handler later reads ratedStars and the status text to build the result
 * bundle, and the dismiss button reports code 2 to the negative callback.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollelio.tiktok.collections.R;

public class RateAppLayout extends LinearLayout {

    private LinearLayout ratingPrompt;

    private TextView submitButton, ratingStatusText;

    private RatingBar ratingBar;

    /**
     * Moves from PREPARE to RATED once, on the first rating change, and never goes back.
     */
    private State state = State.PREPARE;

    /**
     * Starts at 0, the NOT_SET ordinal, until the bar reports a rating.
     */
    private int ratedStars = 0;

    private RateDialogCallback callback;

    enum State {
        PREPARE,
        RATED
    }

    /**
     * The bar's integer rating is compared with these ordinals: NOT_SET is 0, HATE 1, DISLIKE 2,
     * JUST_OK 3, LIKE 4, VERY_LIKE 5.
     */
    enum Rating {
        NOT_SET, HATE, DISLIKE, JUST_OK, LIKE, VERY_LIKE
    }

    public RateAppLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ratingPrompt = findViewById(R.id.rating_prompt_holder);
        ratingStatusText = findViewById(R.id.rate_status_text);
        submitButton = findViewById(R.id.rate_submit_button);
        ratingBar = findViewById(R.id.rating_bar);

        ratingBar.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, int previousRating, int rating) {
                // A rating outside 1 to 5 is still stored but leaves the status text and colour
                // unchanged.
                ratedStars = rating;
                // Ratings 1 and 2 share one colour, 3 has its own, and 4 and 5 share a third.
                if (rating == Rating.HATE.ordinal()) {
                    ratingStatusText.setText(getResources().getText(R.string.hate_it_msg));
                    ratingStatusText.setTextColor(Color.parseColor("#e02020"));
                } else if (rating == Rating.DISLIKE.ordinal()) {
                    ratingStatusText.setText(getResources().getText(R.string.dislike_it_msg));
                    ratingStatusText.setTextColor(Color.parseColor("#e02020"));
                } else if (rating == Rating.JUST_OK.ordinal()) {
                    ratingStatusText.setText(getResources().getText(R.string.just_ok_msg));
                    ratingStatusText.setTextColor(Color.parseColor("#18bc97"));
                } else if (rating == Rating.LIKE.ordinal()) {
                    ratingStatusText.setText(getResources().getText(R.string.like_it_msg));
                    ratingStatusText.setTextColor(Color.parseColor("#03bb00"));
                } else if (rating == Rating.VERY_LIKE.ordinal()) {
                    ratingStatusText.setText(getResources().getText(R.string.very_like_msg));
                    ratingStatusText.setTextColor(Color.parseColor("#03bb00"));
                }

                // Only the first change swaps the prompt for the status text and enables submit;
                // later changes just update text and colour. INVISIBLE keeps the prompt's space in
                // the layout, so the content does not shift.
                if (state == State.PREPARE) {
                    state = State.RATED;
                    ratingPrompt.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
                    ratingStatusText.startAnimation(animation);
                    ratingStatusText.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                }
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle statusBundle = new Bundle();
                    // Only ratings 1 to 4 carry the status text and StarCountKey. For example, 3
                    // stars gives the just-ok text, StarCountKey 3 and RateStarKey false, while 5
                    // stars gives a bundle with RateStarKey true alone.
                    if (ratedStars > Rating.NOT_SET.ordinal() && ratedStars < Rating.VERY_LIKE.ordinal()) {
                        statusBundle.putString("RateStatusKey", ratingStatusText.getText().toString());
                        statusBundle.putInt("StarCountKey", ratedStars);
                    }
                    statusBundle.putBoolean("RateStarKey", ratedStars == Rating.VERY_LIKE.ordinal());
                    callback.onClickPositiveButton(2, statusBundle);
                }
            }
        });

        findViewById(R.id.rate_dismiss_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickNegativeButton(2);
                }
            }
        });
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }
}

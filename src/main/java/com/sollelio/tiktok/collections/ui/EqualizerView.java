/*
 * Draws a row of bars that jump at random while animating. animateBars posts a Runnable that
 * refills the shared heights array, invalidates the view and reposts itself every 80 ms. stopBars
 * clears the flag and removes the pending frame. onDraw reads the same array, so no bars exist
 * until setBarCount has been called.
 */
package com.sollelio.tiktok.collections.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Random;

/**
 * Bars that move while a ringtone plays in the detail player.
 */
public class EqualizerView extends View {
    private static final long FRAME_MILLIS = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int barWidth = 8;
    private float[] heights = new float[0];
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                // Each height is a fraction of the view height between 0.15 and 1.0, so an
                // animating bar never vanishes. For example, nextFloat 0.5 gives 0.575.
                heights[i] = 0.15f + random.nextFloat() * 0.85f;
            }
            invalidate();
            if (animating) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public EqualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = Math.max(1, barWidth);
    }

    public void setBarCount(int count) {
        // A negative count gives no bars. New heights are 0, so the bars stay flat until the first
        // frame runs.
        heights = new float[Math.max(0, count)];
        invalidate();
    }

    public void animateBars() {
        // The guard stops a second call from starting a second frame loop.
        if (!animating) {
            animating = true;
            post(frame);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(frame);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < heights.length; i++) {
            float left = i * barWidth;
            // Bars rise from the bottom, inset one pixel on each side. With height 100 and value
            // 0.6, the top is at 40.
            canvas.drawRect(left + 1, height * (1 - heights[i]), left + barWidth - 1, height, paint);
        }
    }
}

/*
 * Replacement span that draws text with an outline. The glyphs are first stroked in strokeColor at
 * strokeWidth, then filled in the paint's own color on top, so the outline shows around each
 * glyph.
 */
package com.tp.inappbilling.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;


public final class NoelSpan extends ReplacementSpan {

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(this.strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        float drawX = x;
        float drawY = (float)y;
        canvas.drawText(text, start, end, drawX, drawY, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, start, end, drawX, drawY, paint);
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.top = metrics.top;
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            // Doubling bottom reserves extra space below the line, so a bottom of 8 becomes 16.
            // The width is the measured text rounded to the nearest pixel.
            fm.bottom = metrics.bottom * 2;
        }

        return kotlin.math.MathKt.roundToInt(paint.measureText(text, start, end));
    }

    public NoelSpan(@ColorInt final int strokeColor, @Dimension final float strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @ColorInt
    private final int strokeColor;
    private final float strokeWidth;
}

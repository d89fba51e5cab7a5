/*
 * Replacement span that draws its text raised by baselineOffset pixels, because a positive offset
 * moves the baseline up. It reports the paint's own font metrics and the rounded text width, so
 * line height and spacing are unchanged.
 */
package com.tp.inappbilling.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;


public final class ProSymbolSpan extends ReplacementSpan {

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.top = metrics.top;
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.bottom = metrics.bottom;
        }

        return Math.round(paint.measureText(text, start, end));
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A negative offset lowers the text instead.
        canvas.drawText(text, start, end, x, (float)y - this.baselineOffset, (Paint)paint);
    }

    public ProSymbolSpan(final float baselineOffset) {
        this.baselineOffset = baselineOffset;
    }

    private float baselineOffset;
}

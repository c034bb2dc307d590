/*
 * Draws and measures text in a given typeface, fakes bold or italic when the paint's previous
 * style asked for one the typeface lacks, and shifts the baseline by a fraction of the font
 * ascent.
 */
package com.rennonex.app.android.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    private float baselineScale;

    public CustomTypefaceSpan(String family, Typeface type,
                              float baselineScale) {
        super(family);
        typeface = type;
        this.baselineScale = baselineScale;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface( ds, typeface );
        // Ascent is negative, so ascent -20 with scale 0.5 adds -10 and raises the text 10 pixels;
        // the cast truncates toward zero. Measuring applies the same shift.
        ds.baselineShift += (int) ( ds.ascent() * baselineScale );
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface( paint, typeface );
        paint.baselineShift += (int) ( paint.ascent() * baselineScale );
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface oldTf = paint.getTypeface();
        int oldStyle = oldTf == null ? 0 : oldTf.getStyle();
        // Example: old style BOLD_ITALIC with tf BOLD leaves only the ITALIC bit, so only the skew
        // is set.
        int need = oldStyle & ~tf.getStyle();

        if ((need & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((need & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}

/*
 * Draws its text attribute after the normal ImageButton drawing, so the label lies on top of the
 * image.
 */
package com.torvofen.app.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its android:text, centred, over its image in its android:textColor
 * and android:textSize: the word a button shows while its art is a plain placeholder. It stays an
 * ImageButton, and so an ImageView, for the code that looks it up; without a default style it keeps
 * only the background its layout gives it.
 */
public class LabeledImageButton extends ImageButton {
    // obtainStyledAttributes wants these in ascending id order.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String label;

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Index 0 is textSize, 1 is textColor and 2 is text, in the order of ATTRS; a missing size
        // or colour reads as 0, which for a colour means fully transparent.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        paint.setTextSize(a.getDimension(0, 0));
        paint.setColor(a.getColor(1, 0));
        label = a.getString(2);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is placed so the text's ascent-to-descent box is centred. With height 100,
        // ascent -30 and descent 8 it is (100 + 30 - 8) / 2 = 61, so the glyphs span 31 to 69
        // around 50.
        canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}

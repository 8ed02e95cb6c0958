/*
 * Draws the button's image as any ImageButton does, then writes the content description on top in
 * white, centred, at 14 scaled pixels. The paint is set up once in the constructor and reused on
 * every draw.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/** An ImageButton that writes its content description, its word, over its image. */
public class LabeledImageButton extends ImageButton {

    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word.setColor(Color.WHITE);
        word.setTextAlign(Paint.Align.CENTER);
        word.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so this baseline centres the text's height. For a 100 px view with
        // ascent -13 and descent 3, y is (100 + 13 - 3) / 2 = 55.
        canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                (getHeight() - word.ascent() - word.descent()) / 2f, word);
    }
}

/*
 * Replaces TextView's drawing (super.onDraw is not called) by drawing characters one at a time
 * from the top-left. It moves to a new line whenever the next character does not fit in the
 * remaining width, and then sets the view's height from the number of lines.
 */
package com.zalsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws the text character by character, wrapping at the view width
 */
public class MTextView extends TextView {
        public MTextView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            float startx = 0;
            int starty = 0;
            String text = getText().toString();
            TextPaint paint = getPaint();
            // Resolves the text colour for the current state, such as pressed or disabled.
            int color = getTextColors().getColorForState(getDrawableState(), 0);
            paint.setColor(color);
            int width = getWidth();
            char[] str = text.toCharArray();
            for (int i = 0; i < str.length; i++) {

                float tmp = paint.measureText(str, i, 1);
                // For example, with width 100, startx 95 and a character 10 wide, the character
                // wraps to a new line at x=0.
                if ((width - startx) < tmp) {
                    startx = 0;
                    starty++;
                }
                // The baseline of line n (counting from 0) is textSize*(n+1).
                canvas.drawText(str, i, 1, startx, (paint.getTextSize() * (starty + 1)), paint);
                startx += tmp;

            }
            // The height is the number of lines times the text size, plus 10 pixels; setHeight
            // requests a new layout.
            setHeight((starty + 1) * (int) paint.getTextSize() + 10);
        }
}

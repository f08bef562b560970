/*
 * Shows an address as a rounded bubble inside text. spanBuilderFromString attaches this span over
 * the shown name or address. The text layout then asks getSize for the width to reserve and calls
 * draw, which paints a pill in the theme's highlight color and the text on top of it.
 */
package lv.inbox.mailapp.widget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

/**
 * Draws an address as a rounded bubble: the person's name when there is one, else the address.
 */
public class BubbleSpan extends ReplacementSpan {
    private final int bubbleColor;
    private final float padding;

    public BubbleSpan(Activity activity) {
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
        // The color comes from the activity theme's colorControlHighlight; a theme without that
        // attribute gets a translucent black.
        bubbleColor = ta.getColor(0, 0x33000000);
        ta.recycle();
        // Six dp of padding on each side, in pixels: 18 px at density 3.
        padding = 6 * activity.getResources().getDisplayMetrics().density;
    }

    public CharSequence spanBuilderFromString(String address, String personal) {
        String text = TextUtils.isEmpty(personal) ? address : personal;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Exclusive at both ends, so text typed next to the bubble is not drawn inside it; the
        // space appended after the span keeps it apart from what follows.
        builder.setSpan(this, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder.append(' ');
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Text width plus padding on both sides, the same width draw gives the rectangle; fm is
        // left untouched, so the line height follows the font.
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint belongs to the layout, so its text color is kept here and restored before the
        // text is drawn.
        int textColor = paint.getColor();
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
        paint.setColor(bubbleColor);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}

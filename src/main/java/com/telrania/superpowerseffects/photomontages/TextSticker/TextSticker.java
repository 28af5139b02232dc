package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Text laid out with a StaticLayout inside a background drawable. The drawable's intrinsic size
 * is the sticker's size; the lines wrap at its width and are centred vertically in it.
 */
public class TextSticker extends Sticker {

    /** Text size (px) until setTextsize picks another; resizeText never goes above it. */
    private static final float DEFAULT_TEXT_SIZE = 90f;
    private static final float MIN_TEXT_SIZE = 6f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize = DEFAULT_TEXT_SIZE;
    private int alpha = 255;

    public TextSticker(Context context) {
        // Until setDrawable is called the sticker has the editor's transparent background.
        drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        textPaint.setTextSize(maxTextSize);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The text keeps the opacity set by setAlpha. */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /** Slants the text by the given skew; a negative skew leans it to the right like italic. */
    public void setStyle(float skew) {
        textPaint.setTextSkewX(skew);
    }

    public void setUnderline(boolean underline) {
        textPaint.setUnderlineText(underline);
    }

    public void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
    }

    /** Opacity of the text, 0 (invisible) to 255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        textPaint.setAlpha(alpha);
    }

    /** Grey shadow with this blur radius, offset down-right by half of it; 0 removes the shadow. */
    public void setShadow(float radius) {
        textPaint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.GRAY);
    }

    /** Text size in pixels. It is also the size resizeText starts shrinking from. */
    public void setTextsize(float size) {
        maxTextSize = size;
        textPaint.setTextSize(size);
    }

    /** Fits the text into the background: from the chosen size it shrinks until all lines fit its height. */
    public void resizeText() {
        float size = maxTextSize;
        textPaint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && makeLayout().getHeight() > getHeight()) {
            size = Math.max(MIN_TEXT_SIZE, size - 1);
            textPaint.setTextSize(size);
        }
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        concatMatrix(canvas);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        StaticLayout layout = makeLayout();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout makeLayout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, getWidth())
                .setAlignment(alignment)
                .build();
    }
}

/*
 * Draws a shape filled with one colour and, on top of it, a single line of white text centred in
 * the bounds and sized to half the shorter side. One Builder object implements both fluent
 * interfaces, so beginConfig and endConfig simply return it under the other interface. The call to
 * buildRound or buildRoundRect picks the shape and creates the drawable, which copies the
 * builder's settings in its constructor. Width and height left unset stay at -1, which is the
 * Drawable value for no intrinsic size.
 */
package com.fentarex.irx.android.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;
import java.util.Locale;

/**
 * Letter tile: a circle or (rounded) rectangle filled with a colour, with the text centred on it.
 * Built through builder().beginConfig()...endConfig().buildRound(..) or buildRoundRect(..).
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder) {
        // ShapeDrawable fills the shape with its own paint, which receives the colour below; the
        // text is drawn with a separate paint.
        super(builder.shape);
        this.width = builder.width;
        this.height = builder.height;
        // Upper-casing uses the default locale, so the result can depend on the device language.
        this.text = builder.toUpperCase ? builder.text.toUpperCase(Locale.getDefault()) : builder.text;

        getPaint().setColor(builder.color);
        getPaint().setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int w = r.width();
        int h = r.height();
        // Text size follows the current bounds on every draw; for example, a 96 by 64 tile gets 32
        // px text.
        textPaint.setTextSize(Math.min(w, h) / 2f);
        // centre the text's box vertically on the tile
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);
    }

    public interface IConfigBuilder {
        IConfigBuilder bold();

        IConfigBuilder width(int px);

        IConfigBuilder height(int px);

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    /**
     * The builder is mutable and reusable: each build call overwrites the shape, text and colour,
     * while config set earlier carries over into later drawables.
     */
    private static class Builder implements IShapeBuilder, IConfigBuilder {
        private String text = "";
        private int color = Color.GRAY;
        private int width = -1;
        private int height = -1;
        private boolean bold;
        private boolean toUpperCase;
        /**
         * Starts as a plain rectangle, though both build methods replace it.
         */
        private RectShape shape = new RectShape();

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public IConfigBuilder width(int px) {
            width = px;
            return this;
        }

        @Override
        public IConfigBuilder height(int px) {
            height = px;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            shape = new OvalShape();
            return build(text, color);
        }

        @Override
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            float[] radii = new float[8];
            // One radius is used for all four corners, and each corner takes an x and a y value,
            // hence eight entries.
            Arrays.fill(radii, radius);
            shape = new RoundRectShape(radii, null, null);
            return build(text, color);
        }

        private TextDrawable build(String text, int color) {
            // A null text becomes empty so that toUpperCase and drawText always get a non-null
            // string.
            this.text = text == null ? "" : text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}

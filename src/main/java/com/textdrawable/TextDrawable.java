/*
 * Draws a filled shape, a rectangle by default or an oval after round(), with centred text on top
 * and an optional border in a darker shade of the fill. The Builder collects colours, sizes, font
 * and flags; build copies them into final fields, and draw paints the fill through ShapeDrawable,
 * then the border, then the text. The font size comes from the bounds unless a fixed size is set.
 * Through the IBuilder that builder() returns, the one call offered is buildRound.
 */
package com.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable
        extends ShapeDrawable {
    private final RectShape shape;
    private final String text;
    private final int color;
    private final int f;
    private final int g;
    private final int h;
    private final float radius;
    private final Paint textPaint;
    private final Paint borderPaint;
    private final int borderThickness;

    private TextDrawable(Builder builder) {
        super(builder.i);

        shape = builder.i;
        // f takes builder.g and g takes builder.f; both default to -1. f is returned as the
        // intrinsic height and g as the intrinsic width, and -1 makes draw fall back to the
        // bounds.
        f = builder.g;
        g = builder.f;
        radius = builder.b;
        // Upper-casing uses the default locale.
        text = (builder.l) ? builder.c.toUpperCase() : builder.c;
        color = builder.d;
        h = builder.j;

        textPaint = new Paint();
        textPaint.setColor(builder.a);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.k);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.h);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.e);

        borderPaint = new Paint();
        // Border thickness reuses builder.e, which defaults to 0, so no border is drawn unless it
        // is set.
        borderThickness = builder.e;
        borderPaint.setColor(getDarkerShade(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);

        getPaint().setColor(color);
    }

    /* Цвет рамки: на 10% темнее заливки */
    private int getDarkerShade(int colorToDarken) {
        float fraction = 0.9f;
        int red = Color.red(colorToDarken);
        int green = Color.green(colorToDarken);
        int blue = Color.blue(colorToDarken);
        // The cast truncates: a channel of 255 becomes 229 (229.5 rounded down). Alpha is dropped,
        // because Color.rgb always returns an opaque colour.
        red = (int) (red * fraction);
        green = (int) (green * fraction);
        blue = (int) (blue * fraction);
        return Color.rgb(red, green, blue);
    }

    public static IBuilder builder() {
        return new Builder();
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // The stroke is centred on the path, so insetting by half the thickness keeps it inside
        // the bounds; integer division means a thickness of 5 insets by 2.
        rect.inset(borderThickness / 2, borderThickness / 2);

        // The branch follows the shape class so the border traces the filled outline; radius is
        // used only for rounded rectangles.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, borderPaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // ShapeDrawable paints the fill with getPaint, coloured in the constructor, before the
        // border and text go on top.
        super.draw(canvas);
        Rect bounds = getBounds();

        if (borderThickness > 0) {
            drawBorder(canvas);
        }

        // Translating to the bounds' corner makes the text coordinates relative to the drawable;
        // restoreToCount undoes this for whatever draws on the canvas next.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        /* По умолчанию размер шрифта — половина меньшей стороны */
        int width = g < 0 ? bounds.width() : g;
        int height = f < 0 ? bounds.height() : f;
        // Example: 96 by 64 bounds with no fixed sizes give a font size of min(96, 64) / 2 = 32.
        int fontSize = h < 0 ? (Math.min(width, height) / 2) : h;
        textPaint.setTextSize(fontSize);

        // Baseline is the vertical centre minus half of descent plus ascent, with ascent negative.
        // For ascent -24, descent 6 and height 64 that is 32 + 9 = 41, which centres the glyph
        // box.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);

        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        // Stays -1 unless a width was set, and Drawable treats -1 as having no intrinsic size.
        return g;
    }

    @Override
    public int getIntrinsicHeight() {
        return f;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the text paint; the fill and border paints keep
        // their own.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    public static class Builder implements IShapeBuilder, IBuilder {
        private String c;
        private int d;
        private int e;
        private int g;
        private int f;
        private RectShape i;
        private Typeface h;
        private int j;
        private boolean k;
        private boolean l;
        public float b;
        public int a;

        private Builder() {
            // Defaults: gray fill, white text, no border, -1 sizes that mean "take from bounds", a
            // rectangle, light sans-serif, and both flags off.
            c = "";
            d = Color.GRAY;
            a = Color.WHITE;
            e = 0;
            f = -1;
            g = -1;
            i = new RectShape();
            h = Typeface.create("sans-serif-light", Typeface.NORMAL);
            j = -1;
            k = false;
            l = false;
        }

        public IShapeBuilder round() {
            i = new OvalShape();
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            // round() swaps in an OvalShape before build copies the fields, so the drawable is
            // created as an oval.
            round();
            return build(text, color);
        }

        public TextDrawable build(String text, int color) {
            // Only the fill colour and text are replaced here; every other setting keeps what the
            // builder already holds.
            this.d = color;
            this.c = text;
            return new TextDrawable(this);
        }
    }

    public interface IShapeBuilder {
    }

    public interface IBuilder {
        TextDrawable buildRound(String text, int color);
    }
}

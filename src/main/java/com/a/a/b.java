package com.a.a;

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

public class b
        extends ShapeDrawable {
    private final RectShape e;
    private final String c;
    private final int d;
    private final int f;
    private final int g;
    private final int h;
    private final float i;
    private final Paint a_4;
    private final Paint b_3;
    private final int j;

    private b(a builder) {
        super(builder.i);

        e = builder.i;
        f = builder.g;
        g = builder.f;
        i = builder.b;
        c = (builder.l) ? builder.c.toUpperCase() : builder.c;
        d = builder.d;
        h = builder.j;

        a_4 = new Paint();
        a_4.setColor(builder.a);
        a_4.setAntiAlias(true);
        a_4.setFakeBoldText(builder.k);
        a_4.setStyle(Paint.Style.FILL);
        a_4.setTypeface(builder.h);
        a_4.setTextAlign(Paint.Align.CENTER);
        a_4.setStrokeWidth(builder.e);

        b_3 = new Paint();
        j = builder.e;
        b_3.setColor(a(d));
        b_3.setStyle(Paint.Style.STROKE);
        b_3.setStrokeWidth(j);

        getPaint().setColor(d);
    }

    /* Цвет рамки: на 10% темнее заливки */
    private int a(int colorToDarken) {
        float fraction = 0.9f;
        int red = Color.red(colorToDarken);
        int green = Color.green(colorToDarken);
        int blue = Color.blue(colorToDarken);
        red = (int) (red * fraction);
        green = (int) (green * fraction);
        blue = (int) (blue * fraction);
        return Color.rgb(red, green, blue);
    }

    public static c a() {
        return new a();
    }

    private void a(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        rect.inset(j / 2, j / 2);

        if (e instanceof OvalShape) {
            canvas.drawOval(rect, b_3);
        } else if (e instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, i, i, b_3);
        } else {
            canvas.drawRect(rect, b_3);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        if (j > 0) {
            a(canvas);
        }

        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        /* По умолчанию размер шрифта — половина меньшей стороны */
        int width = g < 0 ? bounds.width() : g;
        int height = f < 0 ? bounds.height() : f;
        int fontSize = h < 0 ? (Math.min(width, height) / 2) : h;
        a_4.setTextSize(fontSize);

        canvas.drawText(c, width / 2, height / 2 - ((a_4.descent() + a_4.ascent()) / 2), a_4);

        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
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
        a_4.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        a_4.setColorFilter(cf);
    }

    public static class a implements b_2, c {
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

        private a() {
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

        public b_2 a() {
            i = new OvalShape();
            return this;
        }

        @Override
        public b a(String text, int color) {
            a();
            return b(text, color);
        }

        public b b(String text, int color) {
            this.d = color;
            this.c = text;
            return new b(this);
        }
    }

    public interface b_2 {
    }

    public interface c {
        b a(String text, int color);
    }
}

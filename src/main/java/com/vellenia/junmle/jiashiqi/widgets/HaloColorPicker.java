/*
 * The ring is a sweep-gradient stroke sized in onSizeChanged. A touch turns the finger position
 * into an angle, stores it as hue and turns the halo on. It then converts the hue to a fully
 * saturated colour for the listener. onDraw places the halo at that same angle, so the halo and
 * the reported colour mark the same point.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring of hues. Touching it picks the hue at the finger's angle from the centre: the listener hears
 * every move and the release, with the hue in degrees as index and the colour's r, g, b. The halo, a
 * circle on the ring at the picked hue, shows while "exist" is set.
 */
public class HaloColorPicker extends View {

    public interface OnColorPickerChangerListener {
        void onColorPickerChanger(int index, int r, int g, int b);

        void onColorMove(int index, int r, int g, int b);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorPickerChangerListener listener;
    private boolean exist;
    private float hue;

    public HaloColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setColor(Color.WHITE);
    }

    public void setOnColorPickerChangerListener(OnColorPickerChangerListener listener) {
        this.listener = listener;
    }

    public boolean getExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is an eighth of the shorter side thick and the halo line a 48th, e.g. 400 px
        // gives 50 px and about 8.3 px.
        ringPaint.setStrokeWidth(Math.min(w, h) / 8f);
        haloPaint.setStrokeWidth(Math.min(w, h) / 48f);
        // Seven evenly spaced stops split the circle into 60° steps from the right-hand side,
        // running clockwise on screen. This puts red at 0° and yellow at 60°, matching the HSV
        // hues used in onTouchEvent.
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the ring's outer edge inside the shorter side, e.g.
        // 400 × 400 with a 50 px stroke gives 200 − 25 = 175.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (exist) {
            double angle = Math.toRadians(hue);
            // The halo is centred on the middle of the band at the hue angle, and its radius is
            // half the ring's thickness so it spans the band.
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    ringPaint.getStrokeWidth() / 2, haloPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel is consumed without changing the hue or calling the listener, so an
            // interrupted gesture keeps the last picked colour.
            return true;
        }
        // atan2 returns -180..180 degrees with y growing downward, so angles run clockwise from
        // the right. Adding 360 and taking % 360 maps them to 0..<360, e.g. straight above the
        // centre gives -90 → 270. Any touch point, inside or outside the ring, picks a hue.
        hue = (float) ((Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 360) % 360);
        setExist(true);
        // Full saturation and value, e.g. hue 120 gives r 0, g 255, b 0.
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        if (listener != null) {
            // Only UP reaches onColorPickerChanger, while DOWN, MOVE and other non-cancel actions
            // reach onColorMove. The index is the hue cut to whole degrees, e.g. 271.8 → 271.
            if (action == MotionEvent.ACTION_UP) {
                listener.onColorPickerChanger((int) hue, Color.red(color), Color.green(color), Color.blue(color));
            } else {
                listener.onColorMove((int) hue, Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        return true;
    }
}

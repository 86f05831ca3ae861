/*
 * Keeps a label list, the selected index and a pixel dragOffset that together drive drawing.
 * onDraw paints the background, the selected band and its two divider lines, then the rows around
 * the selection, each shifted by dragOffset and faded by distance. onTouchEvent adds finger
 * movement to dragOffset, and each time the offset passes half an item height it calls step, which
 * moves the selection by one label and notifies the listener. Releasing the finger clears the
 * offset. Most setters store a value and then request a redraw or a new layout.
 */
package com.vellenia.junmle.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows wheelSize labels around the selected one; dragging up or down moves the
 * selection one label per item height, looping round the ends when cycling is on, and reports each
 * step to the listener.
 */
public class CycleWheelView extends View {

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    /**
     * setLabels keeps a copy of the caller's list, so later changes to that list don't reach the
     * wheel.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * setSelection stores the index as given. With cycling off, a value outside the list leaves
     * the centre row blank, because onDraw skips indexes outside the list.
     */
    private int selection;
    private int wheelSize = 5;
    private boolean cycleEnable;
    private float alphaGradual = 0.7f;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    private int dividerColor = Color.TRANSPARENT;
    private float dividerHeight;
    private int dividerPadding;
    private int unselectedSolidColor = Color.TRANSPARENT;
    private int selectedSolidColor = Color.TRANSPARENT;
    /**
     * Fixed at 40 dp on construction; it is both the row spacing and the unit of the default
     * height.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelItemSelectedListener listener;
    private float lastY;
    /**
     * The current drag shift in pixels. Stepping keeps it within about half an item height, but at
     * a non-cycling end, where step fails, it keeps growing with the finger.
     */
    private float dragOffset;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = dp(40);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLabels(List<String> labels) {
        this.labels = new ArrayList<>(labels);
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
    }

    /** An odd number of visible labels, at least 3. */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // Rejects sizes below 3 and even sizes, e.g. 4 or 1 throw while 5 is stored. requestLayout
        // follows because onMeasure derives the height from wheelSize.
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number at least 3");
        }
        this.wheelSize = wheelSize;
        requestLayout();
    }

    /** A wheel of fewer labels, such as two choices. */
    public void setSmallWheelSize(int wheelSize) {
        // No check is made here. With 2, onDraw gets half = 1 and draws three rows, while an
        // unconstrained height is 2 × itemHeight.
        this.wheelSize = wheelSize;
        requestLayout();
    }

    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
    }

    public void setDivider(int color, int height) {
        setDivider(color, height, 0);
    }

    /** Divider lines above and below the selected label, inset by padding dp on each side. */
    public void setDivider(int color, float height, int padding) {
        dividerColor = color;
        dividerHeight = height;
        // Padding is given in dp and converted to pixels here, while height is used as pixels as
        // passed.
        dividerPadding = dp(padding);
        invalidate();
    }

    public void setSolid(int unselectedColor, int selectedColor) {
        unselectedSolidColor = unselectedColor;
        selectedSolidColor = selectedColor;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height spec is used as is; otherwise the height is wheelSize rows, e.g. 5 ×
        // 40 dp = 200 dp. The width comes from the spec through getDefaultSize.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * wheelSize;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Puts the selected row in the middle of whatever height the view got, e.g. 200 px high
        // with 40 px items gives a top of 80.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawColor(unselectedSolidColor);
        paint.setColor(selectedSolidColor);
        canvas.drawRect(0, centerTop, width, centerTop + itemHeight, paint);
        paint.setColor(dividerColor);
        canvas.drawRect(dividerPadding, centerTop, width - dividerPadding, centerTop + dividerHeight, paint);
        canvas.drawRect(dividerPadding, centerTop + itemHeight - dividerHeight, width - dividerPadding, centerTop + itemHeight, paint);
        if (labels.isEmpty()) {
            return;
        }
        int half = wheelSize / 2;
        for (int i = -half; i <= half; i++) {
            int index = selection + i;
            if (cycleEnable) {
                // floorMod brings negative indexes back into range, e.g. 10 labels, selection 0
                // and i = -2 give -2 → 8.
                index = Math.floorMod(index, labels.size());
            } else if (index < 0 || index >= labels.size()) {
                continue;
            }
            paint.setColor(i == 0 ? labelSelectColor : labelColor);
            // setColor replaces the whole ARGB value, so the alpha has to be set after it. With
            // 0.7, rows at distance 1 and 2 get 255 × 0.7 ≈ 178 and 255 × 0.49 ≈ 124.
            paint.setAlpha((int) (255 * Math.pow(alphaGradual, Math.abs(i))));
            // Row top plus half an item, minus half of (descent + ascent), centres the glyphs
            // vertically, and dragOffset moves every row with the finger.
            float baseline = centerTop + i * itemHeight + dragOffset + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(labels.get(index), width / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture, so vertical drags stay
                // with the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // A drag up past half a row selects the next label and adds a row back, e.g. with
                // 40 px items an offset of -50 becomes -10 after step(1). The loops catch fast
                // moves that cross several rows, and they stop when step refuses.
                while (dragOffset <= -itemHeight / 2f && step(1)) {
                    dragOffset += itemHeight;
                }
                while (dragOffset >= itemHeight / 2f && step(-1)) {
                    dragOffset -= itemHeight;
                }
                invalidate();
                return true;
            default:
                // Every other action, UP and CANCEL among them, drops the partial offset, so the
                // labels snap back onto the selected row.
                dragOffset = 0;
                invalidate();
                return true;
        }
    }

    /**
     * Returns false with nothing changed when the list is empty, or when cycling is off and the
     * move would leave the list. Otherwise it moves the selection and notifies the listener once
     * per row, so a fast drag fires several callbacks.
     */
    private boolean step(int delta) {
        if (labels.isEmpty()) {
            return false;
        }
        int next = selection + delta;
        if (cycleEnable) {
            next = Math.floorMod(next, labels.size());
        } else if (next < 0 || next >= labels.size()) {
            return false;
        }
        selection = next;
        if (listener != null) {
            listener.onItemSelected(selection, labels.get(selection));
        }
        return true;
    }
}

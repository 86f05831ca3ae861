/*
 * A square, rounded colour swatch that takes its fill colour from the rect_color attribute and can
 * show a coloured frame around it. Measuring forces the view square, and the size change then
 * builds an outer rectangle covering the view and an inner one inset by the stroke width. Drawing
 * paints the outer rounded rectangle in the frame colour, or transparent, and then paints the
 * inner one in the swatch colour, so only a thin rim of the outer shape stays visible as the
 * frame. setBackBoxShow toggles that frame and redraws.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;

public class RectangleColorView extends View {

    private float mWidth, mHeight;
    private float mBackBoxWidth = DisplayUtils.dp2px(10);
    private RectF mRectF;
    private RectF mRectFBackBox;
    private Paint mPaint;
    private Paint mPaintBackBox;
    private int mColor;
    /**
     * The frame colour used when the frame is shown.
     */
    private int mBackBoxColor = Color.GREEN;
    private boolean isBackBoxShow = false;
    private int mStrokeWidth = DisplayUtils.dp2px(2);

    public RectangleColorView(Context context) {
        this(context, null);
    }

    public RectangleColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintBackBox = new Paint();
        mPaintBackBox.setAntiAlias(true);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectangleColorView);
        // Red is used when it is unset.
        mColor = typedArray.getColor(R.styleable.RectangleColorView_rect_color, Color.RED);
        // The TypedArray must be recycled once the colour is read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller of the two spec sizes is used for both sides, whatever the spec modes. For
        // example, 300 by 200 becomes 200 by 200.
        int finalSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(finalSize, finalSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mRectFBackBox = new RectF(0, 0, w, h);
        // Insetting by 2dp on each side leaves a 2dp band of the outer rectangle showing around
        // the swatch.
        mRectF = new RectF(mStrokeWidth, mStrokeWidth, w - mStrokeWidth, h - mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        mPaintBackBox.setStyle(Paint.Style.FILL);
        if (isBackBoxShow) {
            mPaintBackBox.setColor(mBackBoxColor);
        } else {
            // When the frame is hidden it is still drawn, but transparent, so the rim shows
            // whatever lies behind the view.
            mPaintBackBox.setColor(Color.TRANSPARENT);
        }
        // Both shapes use a 5dp corner radius, so the rim stays an even width around the corners.
        canvas.drawRoundRect(mRectFBackBox, DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), mPaintBackBox);

        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRectF, DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), mPaint);
    }

    public void setBackBoxShow(boolean show) {
        isBackBoxShow = show;
        invalidate();
    }

    public boolean getBackBoxShow() {
        return isBackBoxShow;
    }

}

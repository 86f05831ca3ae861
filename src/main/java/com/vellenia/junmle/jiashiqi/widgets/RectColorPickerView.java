/*
 * A horizontal hue picker that fills an inset rectangle with a gradient through the colour list,
 * turns a touch inside it into a fully saturated, full-brightness colour whose hue comes from the
 * touch x, and marks the touch point with a ringed dot. onSizeChanged builds the gradient, the
 * inset rectangle and the marker point, so it must run before drawing or touch handling. Touch
 * down and move update the shared marker point and current colour. A move also reports each change
 * through onScrollColorChange, and lifting the finger reports the final colour through
 * onColorsChange. mapColorPicker places the marker from an outside colour's hue, centred
 * vertically.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;

import java.util.Random;

public class RectColorPickerView extends View implements GestureDetector.OnGestureListener {

    private static final String TAG = "RectColorPickerView2:";
    private int mWidth, mHeight;
    /**
     * Used both as the inset of the gradient rectangle on every side and as the marker radius in
     * pixels.
     */
    private int mGapWidth = 40;//控制器大小
    private int mControllerWidth = DisplayUtils.dp2px(50);//"+"控制盘面宽度
    private Shader mMainShader;//主颜色选择器主色带
    private Point mMainPoint;//主颜色选择器选择点坐标
    private int mMaxColorNum, mMinColorNum;//最大颜色数,最小颜色数
    private int mCurrentColor;


    private Paint mPaint;
    private boolean isAddOrRed = false;//是否点击"+"或"-"
    private boolean isMove = false;

    private OnColorsChangeListener mOnColorsChangeListener;
    private Path mPath;

    private Point mArrowPeakPoint;//箭头端点

    private GestureDetectorCompat mGestureDetector;
    private int mMainShaderHeight;
    /**
     * Seven stops, red at both ends, spaced evenly so each of the six segments spans 60 degrees of
     * hue.
     */
    private int[] mShaderColors = {0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000};//色带
    private boolean isTouchAdd;//按下的是否是"+"号
    private boolean clickChange = false;
    private RectF mMainRect;
    private Random mRandom;

    public RectColorPickerView(Context context) {
        this(context, null);
    }

    public RectColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
        mGestureDetector = new GestureDetectorCompat(context, this);
        mRandom = new Random();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        mMainShaderHeight = mHeight;

        // Starts at the horizontal centre; the marker is not drawn until a colour has been set.
        mMainPoint = new Point(mWidth / 2, 0);
        // This rectangle is both the drawn colour band and, through isTouchedOnMainShader, the
        // area that accepts touches.
        mMainRect = new RectF(mGapWidth, mGapWidth, mWidth - mGapWidth, mMainShaderHeight - mGapWidth);

        // The gradient runs from the right edge to the left, so the colour list lies reversed
        // across the band: red at the left, yellow one sixth in (hue 60). This matches hue =
        // x/width*360 in getColorFromMainShader.
        mMainShader = new LinearGradient(mWidth, mGapWidth, 0, mGapWidth,
                mShaderColors, null, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);//清背景

        drawMainShader(canvas);

        drawPoint(canvas);

    }

    /**
     * 根据颜色值返回一个x坐标
     */
    private int getRamdomX(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The inverse of getColorFromMainShader: a hue of 180 on width 720 gives x 360. It also
        // moves the marker as a side effect.
        float mX = hsv[0] / 360 * mWidth;
        mMainPoint.x = (int) mX;
        return mMainPoint.x;
    }

    private int getRamdomY() {
        Random random = new Random();
        // nextInt(height - gap) + gap gives a value from gap up to height - 1; with height 400 and
        // gap 40, that is 40..399.
        return random.nextInt(mMainShaderHeight - mGapWidth) + mGapWidth;
    }

    private void drawMainShader(Canvas canvas) {
        mPaint.setShader(mMainShader);
        canvas.drawRect(mMainRect, mPaint);
        mPaint.setShader(null);
    }

    /**
     * 画点
     */
    private void drawPoint(Canvas canvas) {
        // A colour of 0 means nothing has been picked or mapped yet, so no marker appears.
        if (mCurrentColor == 0) {
            return;
        }
        mPaint.setColor(Color.WHITE);
        // The white disc is drawn first, and the coloured disc 2dp smaller is drawn over it, which
        // leaves a white ring around the chosen colour.
        canvas.drawCircle(mMainPoint.x, mMainPoint.y, mGapWidth, mPaint);
        mPaint.setColor(mCurrentColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mMainPoint.x, mMainPoint.y, mGapWidth - DisplayUtils.dp2px(2), mPaint);
    }

    /**
     * @return 判断p点是否在主颜色选择器内
     */
    private boolean isTouchedOnMainShader(Point p) {
        // The lower bounds are exclusive and the upper bounds inclusive. With width 720 and gap
        // 40, x is accepted from 41 to 680.
        return p.x > mGapWidth && p.x <= mWidth - mGapWidth && p.y > mGapWidth && p.y <= mMainShaderHeight - mGapWidth;
    }

    /**
     * @return 判断p点是否在控制控制条内
     */
    private boolean isPressedOnAddController(Point p) {
        Log.d(TAG, "调用isPressedOnAddController: ");
        return p.x > mWidth - mControllerWidth && p.x <= mWidth && p.y >= mMainShaderHeight && p.y < mHeight;
    }

    private boolean isTouchPrimerColor(Point p) {
        return p.x > 0 && p.x <= mWidth && p.y > 0 && p.y <= mGapWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point p = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isMove = true;
                // Touches outside the band still trigger a redraw, but they leave the marker and
                // colour unchanged.
                if (isTouchedOnMainShader(p)) {
                    Log.d(TAG, "onSingleTapUp: Main");
                    mMainPoint.x = p.x;
                    mMainPoint.y = p.y;
                    mCurrentColor = getColorFromMainShader(p);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchedOnMainShader(p)) {
                    mMainPoint.x = p.x;
                    mMainPoint.y = p.y;
                    mCurrentColor = getColorFromMainShader(p);
                    invalidate();
                    if (mOnColorsChangeListener != null) {
                        mOnColorsChangeListener.onScrollColorChange(mCurrentColor);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reported on every lift, even when the gesture never touched the band, in which
                // case the previous colour is sent again.
                if (mOnColorsChangeListener != null) {
                    mOnColorsChangeListener.onColorsChange(mCurrentColor);
                }
                break;
        }
        // Returning true for every action keeps this view receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Point p = new Point((int) e2.getX(), (int) e2.getY());
        if (isTouchedOnMainShader(p)) {
            mMainPoint.x = p.x;
            mMainPoint.y = p.y;
            mCurrentColor = getColorFromMainShader(p);
            invalidate();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * @param p 为选中点坐标
     * @return 返回选中点色值
     */
    private int getColorFromMainShader(Point p) {
        float[] hsv = new float[3];
        hsv[0] = 0;
        hsv[1] = 1;
        hsv[2] = 1;
        // Only the hue varies, while saturation and value stay 1. With width 720, x 240 gives
        // 240/2 = 120 degrees, which is pure green.
        hsv[0] = p.x / (mWidth / 360f);
        return Color.HSVToColor(hsv);
    }

    public int getmCurrentColor() {
        return mCurrentColor;
    }

    /**
     * @param color 传外部色值,进行主面板映射
     */
    public void mapColorPicker(int color) {
        // As an int, -1 is opaque white (0xFFFFFFFF), and it leaves the marker and colour
        // untouched.
        if (color == -1) {
            return;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float H = hsv[0] /360;
        int parentWidth = mWidth;
        int parentGap = mGapWidth;
        mCurrentColor = color;
        // x is mapped over the full width, as the gradient and a touch are. For example, width
        // 720 and hue 90° give 0.25*720=180.
        mMainPoint.x = (int) (H * parentWidth);
        // The marker is placed midway between the top inset and the bottom; height 400 and gap 40
        // give 40 + 180 = 220.
        mMainPoint.y = parentGap + (mMainShaderHeight - parentGap) / 2;
        invalidate();

    }

    public void setOnColorsChangeListener(OnColorsChangeListener onColorsChangeListener) {
        mOnColorsChangeListener = onColorsChangeListener;
    }

    /**
     * onScrollColorChange fires on each move inside the band, and onColorsChange fires once when
     * the finger lifts.
     */
    public interface OnColorsChangeListener {
        void onColorsChange(int color);
        void onScrollColorChange(int color);
    }
}

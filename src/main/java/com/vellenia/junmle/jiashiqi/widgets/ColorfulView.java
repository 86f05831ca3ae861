/*
 * Draws one cell of a colour row in one of two modes: a filled swatch labelled with its 1-based
 * position, with a white outline once a click position is set, or a rounded pill labelled with the
 * colour count followed by "色". The constructor reads the starting colour from XML attributes.
 * onSizeChanged builds the drawing rectangles, and onDraw picks the mode from isShowAmount. All
 * draw steps share one Paint, so each step sets the style and colour it needs. The setters only
 * store values, apart from setAmountText, which also triggers a redraw.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;

/**
 *  最上面一排颜色布局
 */
public class ColorfulView extends View {

    private static final String TAG = "ColorfulView";
    /**
     * Stroke width
     */
    private static final float STROKE_WIDTH = DisplayUtils.dp2px(2);

    /**
     * 设置点击时外边框的颜色 白色
     */
    private static final int mClickBorderColor = Color.WHITE;

    /**
     * 背景
     */
    private static final int BACKGROUND_AMOUNT_VIEW = 0XFF7848FC;

    /**
     * 画笔
     */
    private  Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 是否选中状态，默认不选中（白色边框）
     */
    private boolean checked;

    /**
     * 用于描述颜色区域
     */
    private RectF colorRecF;

    /**
     * 用于描述边界区域
     */
    private RectF borderRect;

    /**
     * 当前view的颜色
     */
    private int color;


    /**
     * 显示文本
     */
    private String text;

    /**
     * 当前 view 在颜色列表中的位置
     */
    private int colorPosition;

    /**
     *  点击时判断position
     */
    private int clickPosition = -1;

    /**
     * 颜色数量（使用第一个view）
     */
    private int colorListSize;

    /**
     * 是否显示颜色总数
     */
    private boolean isShowAmount;

    public ColorfulView(Context context) {
        this(context, null);
    }

    public ColorfulView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without the attribute the colour defaults to red. The TypedArray is recycled once its values
     * have been copied into fields.
     */
    public ColorfulView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取XML文件中的参数
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorfulView);
        //checked
        checked = a.getBoolean(R.styleable.ColorfulView_colorful_checked, false);
        //color
        color = a.getColor(R.styleable.ColorfulView_colorful_color, Color.RED);

        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 绘制颜色区域
        colorRecF = new RectF(STROKE_WIDTH, STROKE_WIDTH, w -STROKE_WIDTH, h -STROKE_WIDTH);
        // 绘制边界区域
        borderRect = new RectF(STROKE_WIDTH, STROKE_WIDTH, w - STROKE_WIDTH, h - STROKE_WIDTH);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Amount mode replaces the swatch, the outline and the position number entirely.
        if(isShowAmount){
            drawShowAmount(canvas);
        }else {
            // 绘制颜色
            drawColorRectF(canvas);
            // 绘制边界
            drawBorderRestF(canvas);
            // 绘制文本
            drawText(canvas);
        }


    }

    /**
     *  绘制圆形背景 显示颜色总数
     * @param canvas canvas
     */
    @SuppressLint("SetTextI18n")
    private void drawShowAmount(Canvas canvas) {
        // 绘制矩形背景
        mPaint.setColor(BACKGROUND_AMOUNT_VIEW);
        // 绘制圆角的矩形背景
        canvas.drawRoundRect(0,0, getWidth(), getHeight(), 90,90, mPaint);
        // 绘制显示的文字
        mPaint.setColor(Color.WHITE); // 设置颜色：白色
        mPaint.setStrokeWidth(DisplayUtils.dp2px(1)); // 设置画笔宽度
        mPaint.setStyle(Paint.Style.FILL); // 设置画笔模式：实心
        mPaint.setTextAlign(Paint.Align.CENTER); // 当前Align是Center
        mPaint.setTextSize(DisplayUtils.dp2px(10));
        // A colorListSize of 12 gives the label "12色".
        text = colorListSize +"色";
        // 文字在水平方向居中显示，所以x点设为控件宽度一半，即getWidth() / 2
        canvas.drawText(text,getWidth() / 2 , getHeight() / 2 + 5, mPaint); // 绘制文字
    }

    /**
     * 绘制颜色区域
     * @param canvas canvas
     */
    private void drawColorRectF(Canvas canvas) {
        // 填充颜色区域
        mPaint.setStyle(Paint.Style.FILL);
        // The style is set to FILL again here because drawBorderRestF leaves the shared paint in
        // STROKE mode after the previous frame.
        mPaint.setColor(color);
        // 填充一个矩形
        canvas.drawRect(colorRecF, mPaint);
    }

    /**
     * 绘制边界区域
     * @param canvas canvas
     */
    private void drawBorderRestF(Canvas canvas) {
        // 绘制矩形边界区域
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mClickBorderColor);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        // The outline appears for any clickPosition other than the initial -1.
        if (clickPosition != -1){
            canvas.drawRect(borderRect,mPaint);
        }
    }

    /**
     * 绘制文字定点
     * @param canvas canvas
     */
    private void drawText(Canvas canvas) {
        // 绘制显示的文字
       mPaint.setColor(Color.WHITE); // 设置颜色：白色
       // The text steps reset stroke, style, alignment and size because the border step before
       // them changed the shared paint.
       mPaint.setStrokeWidth(DisplayUtils.dp2px(1)); // 设置画笔宽度
       mPaint.setStyle(Paint.Style.FILL); // 设置画笔模式：实心
       mPaint.setTextAlign(Paint.Align.CENTER); // 当前Align是Center
       mPaint.setTextSize(DisplayUtils.dp2px(10));
       // Positions are zero-based, so position 0 shows "1".
       text = Integer.toString(colorPosition+1);
       // 文字在水平方向居中显示，所以x点设为控件宽度一半，即getWidth() / 2
       canvas.drawText(text,getWidth() / 2 , getHeight() / 2 + DisplayUtils.dp2px(4), mPaint); // 绘制文字
    }

    /**
     * 设置颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        // The new colour shows only on the next redraw, because this does not call invalidate.
        this.color = color;
    }


    /**
     * 设置显示文本
     *
     * @param text 显示文本
     */
    public void setText(String text) {
        // onDraw overwrites this field with the number or count label, so after a redraw getText
        // returns the label that was drawn.
        this.text = text;
    }




    /**
     * 设置在颜色列表中的位置
     */
    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    /**
     *  点击时的位置
     */
    public void setClickPosition(int clickPosition) {
        // Setting any value other than -1 turns on the white outline at the next redraw.
        this.clickPosition = clickPosition;
    }

    /**
     *  颜色总数目
     */
    public void setColorListSize(int listSize) {
        this.colorListSize = listSize;
    }

    /**
     *  设置颜色总数 是否显示
     */
    public void setShowAmount(boolean isShowAmount) {
        this.isShowAmount = isShowAmount;
    }

    /**
     * Updates the mode and the count together and redraws right away, unlike setShowAmount and
     * setColorListSize.
     */
    public void setAmountText(boolean isShowAmount, int spinsNumber) {
        this.isShowAmount = isShowAmount;
        this.colorListSize = spinsNumber;
        invalidate();
    }


    /**
     * 获取颜色
     *
     * @return 颜色
     */
    public int getColor() {
        return color;
    }

    /**
     * 获取显示文本
     *
     * @return 显示文本
     */
    public String getText() {
        return text;
    }

    public int getColorPosition() {
        return this.colorPosition;
    }

    /**
     *  点击时的位置
     */
    public int getClickPosition() {
        return this.clickPosition;
    }


}

package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** The wheel picker of base.view under the name that the Aroma screens use. */
public class HourCycleWheelView extends com.vellenia.junmle.base.view.CycleWheelView {

    public HourCycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

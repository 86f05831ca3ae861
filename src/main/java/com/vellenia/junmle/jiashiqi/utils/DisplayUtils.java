package com.vellenia.junmle.jiashiqi.utils;

import android.content.res.Resources;

public class DisplayUtils {

    /** dp to pixels on this screen's density. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

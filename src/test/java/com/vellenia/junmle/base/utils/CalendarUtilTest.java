package com.vellenia.junmle.base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    @Test
    public void repeatMaskGivesWeekdaysMondayFirst() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Mon,Wed,Sun,", CalendarUtil.getWeekString(context, 0x02 | 0x08 | 0x80));
        assertEquals("", CalendarUtil.getWeekString(context, 0));
        assertEquals("Mon,Tue,Wed,Thu,Fri,Sat,", CalendarUtil.getWeekString(context, 0x7F));
    }
}

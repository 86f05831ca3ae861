/*
 * Checks CalendarUtil's weekday text built from a repeat mask, its date formatting and its day
 * counting.
 */
package com.vellenia.junmle.base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    @Test
    public void repeatMaskGivesWeekdaysMondayFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // 0x8A gives Mon,Wed,Sun and 0x7F gives only Mon to Sat. So bit 1 is Monday through bit 7
        // Sunday, bit 0 adds no day, and each name is followed by a comma.
        assertEquals("Mon,Wed,Sun,", CalendarUtil.getWeekString(context, 0x02 | 0x08 | 0x80));
        assertEquals("", CalendarUtil.getWeekString(context, 0));
        assertEquals("Mon,Tue,Wed,Thu,Fri,Sat,", CalendarUtil.getWeekString(context, 0x7F));
    }

    @Test
    public void datesAreFormattedAndCounted() {
        Calendar june = new GregorianCalendar(2020, Calendar.JUNE, 1, 8, 30);
        assertEquals("01-06-2020", CalendarUtil.getDDMMYYYYDate(june.getTimeInMillis()));
        assertEquals(3, CalendarUtil.getDays("2020-06-04", "2020-06-01"));
        // An unparseable date yields 0 days.
        assertEquals(0, CalendarUtil.getDays("2020-06-04", "June 1st"));
    }
}

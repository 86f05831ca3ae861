/*
 * Formats durations as zero-padded clock strings for display. One method pads a single number; the
 * others split a total into hours, minutes and seconds by integer division, pad each part to at
 * least two digits and join the parts with " : ", spaces included. Fractions of a second are
 * dropped, and the leading part is never capped, so minutes can pass 59 or hours pass 99. Zero or
 * negative input returns a fixed "00:00" or "00:00:00" without the spaces.
 */
package com.vellenia.junmle.jiashiqi.utils;

/**
 * 类描述：时间转换类
 */

public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /**
     * 0-9之前补零
     */
    public static String timeToStr(long time){
        // Only values below 10 get a zero, so 7 gives "07" and 123 stays "123".
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * 毫秒转“分:秒”格式的String。
     * @param time 传入毫秒
     * @return “分:秒”格式的String
     */
    public static String millisecondToMintus(long time) {

        // Input from 1 to 999 passes this test but truncates to 0 seconds, which gives "00 : 00"
        // with spaces, unlike the "00:00" returned for zero.
        if (time > 0) {
            long seconds = time / 1000;  //总秒数
            long minute =  seconds / 60;  //总分钟数
            // For example, 125500 ms gives 125 s and 2 minutes, then 5 leftover seconds, so "02 :
            // 05"; 3725000 ms gives "62 : 05" because hours are not split out.
            if (minute >= 1) {  //超过一分钟
                String minutes;  //分钟数
                if (minute > 9) {
                    minutes = minute + "";
                } else {
                    minutes = "0" + minute;
                }
                long second = seconds - minute * 60;  //秒数
                String seconds1;
                if (second > 9) {
                    seconds1 = second + "";
                } else {
                    seconds1 = "0" + second;
                }
                return minutes + " : " + seconds1;

            } else {  //不超过一分钟
                String second1;  //秒数
                if (seconds > 9) {
                    second1 = seconds + "";
                } else {
                    second1 = "0" + seconds;
                }
                return "00" + " : " + second1;
            }
        } else {
            return "00:00";
        }
    }

    /**
     * 毫秒转“小时:分:秒”格式的String
     * @param time 传入毫秒
     * @return “小时:分:秒”格式的String
     */
    public static String millisecondToSecondStr(long time) {
        if (time > 0) {
            long seconds = time / 1000;  //总秒数
            long minute =  seconds / 60;  //总分钟数
            long hour = minute / 60;  //小时
            // For example, 3725000 ms is 3725 s and 62 minutes, so hour 1, minute 62 - 60 = 2 and
            // second 3725 - 3600 - 120 = 5, giving "01 : 02 : 05".
            if (hour >= 1) { //超过一个小时
                String hours;  //处理后的小时
                if (hour > 9) {
                    hours = hour + "";
                } else {
                    hours = "0" + hour;
                }
                minute = minute - hour * 60;  //不足一小时的分钟数
                String minutes;  //处理后的分钟数
                if (minute > 9) {
                    minutes = minute + "";
                } else {
                    minutes = "0" + minute;
                }
                // minute already holds the remainder under an hour here, so the two subtractions
                // together leave only the seconds under a minute.
                long second = seconds - hour * 60 * 60 - minute * 60;  //不足一分钟的秒数
                String seconds1;
                if (second > 9) {
                    seconds1 = second + "";
                } else {
                    seconds1 = "0" + second;
                }
                return hours + " : " + minutes + " : " + seconds1;

            } else {  //不超过一个小时
                // Under an hour the hours part is written as a literal "00", and under a minute
                // the minutes are as well, so 45000 ms gives "00 : 00 : 45".
                if (minute >= 1) {  //超过一分钟
                    String minutes;  //分钟数
                    if (minute > 9) {
                        minutes = minute + "";
                    } else {
                        minutes = "0" + minute;
                    }
                    long second = seconds - minute * 60;  //秒数
                    String seconds1;
                    if (second > 9) {
                        seconds1 = second + "";
                    } else {
                        seconds1 = "0" + second;
                    }
                    return "00" + " : " + minutes + " : " + seconds1;

                } else {  //不超过一分钟
                    String second1;  //秒数
                    if (seconds > 9) {
                        second1 = seconds + "";
                    } else {
                        second1 = "0" + seconds;
                    }
                    return "00" + " : " + "00" + " : " + second1;
                }
            }
        } else {
            return "00:00:00";
        }
    }

    /**
     * 秒转“小时:分:秒”格式的String
     * @param time 传入秒
     * @return “小时:分:秒”格式的String
     */
    public static String secondToSecondStr(long time) {
        // Same splitting as millisecondToSecondStr, but the input is already whole seconds, so
        // 3725 gives "01 : 02 : 05" and nothing is truncated.
        if (time > 0) {
            long seconds = time;  //总秒数
            long minute =  seconds / 60;  //总分钟数
            long hour = minute / 60;  //小时
            if (hour >= 1) { //超过一个小时
                String hours;  //处理后的小时
                // Hours above 99 keep all their digits, so 360000 s, which is 100 hours, prints
                // "100 : 00 : 00".
                if (hour > 9) {
                    hours = hour + "";
                } else {
                    hours = "0" + hour;
                }
                minute = minute - hour * 60;  //不足一小时的分钟数
                String minutes;  //处理后的分钟数
                if (minute > 9) {
                    minutes = minute + "";
                } else {
                    minutes = "0" + minute;
                }
                long second = seconds - hour * 60 * 60 - minute * 60;  //不足一分钟的秒数
                String seconds1;
                if (second > 9) {
                    seconds1 = second + "";
                } else {
                    seconds1 = "0" + second;
                }
                return hours + " : " + minutes + " : " + seconds1;

            } else {  //不超过一个小时
                if (minute >= 1) {  //超过一分钟
                    String minutes;  //分钟数
                    if (minute > 9) {
                        minutes = minute + "";
                    } else {
                        minutes = "0" + minute;
                    }
                    long second = seconds - minute * 60;  //秒数
                    String seconds1;
                    if (second > 9) {
                        seconds1 = second + "";
                    } else {
                        seconds1 = "0" + second;
                    }
                    return "00" + " : " + minutes + " : " + seconds1;

                } else {  //不超过一分钟
                    String second1;  //秒数
                    if (seconds > 9) {
                        second1 = seconds + "";
                    } else {
                        second1 = "0" + seconds;
                    }
                    return "00" + " : " + "00" + " : " + second1;
                }
            }
        } else {
            return "00:00:00";
        }
    }

}

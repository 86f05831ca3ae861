/*
 * Builds and caches the string lists a time picker shows: AM/PM, hours 01 to 12 and minutes 00 to
 * 59. Each getter fills its public static field on the first call and returns that same list
 * afterwards, so a caller that edits a returned list changes it for every later caller.
 */
package com.vellenia.junmle.jiashiqi.utils;

import java.util.ArrayList;

public class SelectorContanst {

    public static ArrayList<String> HOURS;
    public static ArrayList<String> MINS;
    public static ArrayList<String> YEARS;
    public static ArrayList<String> DAYS;


    /**
     * 获取上午/下午
     */
    public static ArrayList<String> getAM_PM(){
        // The AM/PM entries are cached in DAYS, so that field holds only these two strings.
        if(DAYS == null){
            synchronized(SelectorContanst.class){
                    DAYS = new ArrayList<>();
                    DAYS.add("AM");
                    DAYS.add("PM");
            }
        }
        return DAYS;
    }


    /**
     * 获取小时 01-12
     */
    public static ArrayList<String> getHours(){
        if(HOURS == null){
            synchronized(SelectorContanst.class){

                    HOURS = new ArrayList<>();
                    for(int i = 1;i <= 12;i++){
                        // Single-digit values get a leading zero, so 5 becomes "05" while 12 stays
                        // "12", and every entry is two characters long.
                        if(String.valueOf(i).length() == 1){
                            HOURS.add("0"+String.valueOf(i));
                        }else
                            HOURS.add(String.valueOf(i));
                    }
            }
        }
        return HOURS;
    }

    public static ArrayList<String> getMins(){
        if(MINS == null){
            synchronized(SelectorContanst.class){

                    MINS = new ArrayList<>();
                    for(int i = 0;i <= 59;i++){
                        if(String.valueOf(i).length() == 1){
                            MINS.add("0" + String.valueOf(i));
                        }else{
                            MINS.add(String.valueOf(i));
                        }
                    }
            }
        }
        return MINS;
    }

}

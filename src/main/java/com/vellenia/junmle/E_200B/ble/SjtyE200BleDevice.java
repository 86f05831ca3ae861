/*
 * Turns app-level requests into command frames for a connected BLE device. Each public command
 * method builds a SendData from a command code ("F0" to "F9", or "E1") and appends its arguments
 * as hex byte strings in a fixed order. It then passes getSendCmd() to the inherited sendCommand
 * together with a parser. Every parser returns the notify UUID, passes the notified string through
 * unchanged and gives an empty top string, so the caller's ReturnDataInterface has to decode the
 * reply. The UUID getters override BaseDevice's to name the service, write and notify
 * characteristics.
 */
package com.vellenia.junmle.E_200B.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.ble.SendData;

public class SjtyE200BleDevice extends BaseDevice {
    public UpdateDeviceStatus  updateDeviceStatus;

    public void setUpdateDeviceStatus(UpdateDeviceStatus updateDeviceStatus) {
        this.updateDeviceStatus = updateDeviceStatus;
    }

    public SjtyE200BleDevice(Context context, BluetoothGatt mGatt) {
        super(context, mGatt);
    }

    public interface UpdateDeviceStatus{
        public void updateInitStatus();
        public void updateRealTimeStatus();
    }

    /**
     * All three UUIDs use the Bluetooth base UUID and differ only in their 16-bit part: service
     * FFF0, notify FFF1 and write FFF2.
     */
    @Override
    public String getNotifyUUID(){
        return "0000FFF1-0000-1000-8000-00805f9b34fb";
    }
    @Override
    public String getServiceUUID(){
        return "0000FFF0-0000-1000-8000-00805f9b34fb";
    }
    @Override
    public String getWriteUUID(){
        return "0000FFF2-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Sends the phone's current local time as seven one-byte fields in the order year, month, day,
     * weekday, hour, minute, second. The order of the appends is the payload layout, so reordering
     * them changes what the device receives.
     */
    public void synchronizationTime(AnalyticDataInterface.ReturnDataInterface returnDataInterface){
        SendData sendData=new SendData("F0");
        // The year is sent as an offset from 2000 so that it is small enough for a single byte,
        // which allows values up to 255. A year before 2000 would give a negative value.
        int year= CalendarUtil.getYear()-2000;
        int month=CalendarUtil.getMonth();
        int day=CalendarUtil.getDay();
        int week=CalendarUtil.getWeekOfDate();
        int hour=CalendarUtil.getHours();
        int mintes=CalendarUtil.getMinites();
        int sec=CalendarUtil.getSec();

        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(year));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(month));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(day));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(week));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(hour));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(mintes));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(sec));
        sendData.setContentStr(sb.toString());
        // This method takes a raw ReturnDataInterface and a raw AnalyticDataInterface, so the
        // reply string reaches the callback without a type parameter.
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F1 carries value as its only byte. In this method and in every generic method below,
     * the cast in analyticData is unchecked. T must therefore accept a String, or the caller gets
     * a ClassCastException where it uses the result.
     */
    public <T> void setSwitch(int value , AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F1");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(value));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F2 sends value as one byte. There is no range check here, so any limit on value is
     * left to the caller.
     */
    public  <T> void setSparyDuration(int value , AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F2");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(value));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F3 uses the same one-byte layout as F1 and F2.
     */
    public <T> void setWorkTime(int value , AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F3");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(value));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F4 packs a whole timer into seven bytes: timer id, enable flag (1 when isSwitch is
     * true, else 0), hour, minute, repeat, level and time. For example, timer 2 switched on at
     * 07:30 starts with the bytes for 2, 1, 7 and 30. customTimer must be non-null because every
     * field is read from it.
     */
    public <T> void setCustomeMode(CustomTimer customTimer,boolean isSwitch, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F4");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getTimeId()));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(isSwitch?1:0));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getHour()));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getMinute()));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getRepeat()));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getLevel()));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getTime()));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F5 sends a fixed content byte built from 1. The reply reaches returnDataInterface as
     * the raw notified string.
     */
    public <T> void syncStatus(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F5");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(1));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F6 also sends only the constant 1, and the caller must decode whatever string the
     * device returns.
     */
    public <T> void queryTimer(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F6");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(1));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String s) {
                return (T) s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F7 sends the timer id as its only byte. Here the callback is the first parameter,
     * while the other methods take it last.
     */
    public <T> void delTimer(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface,int id){
        SendData sendData=new SendData("F7");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(id));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command E1 has empty content, so the frame holds only what SendData adds around the code.
     */
    public <T> void disconnect(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("E1");
        StringBuffer sb=new StringBuffer();
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * Command F8 carries three bytes in the order min, times, delayTime. All three are ints, so
     * swapped arguments at a call site still compile and change what the device gets.
     */
    public <T> void setSparyDurationTime(int min,int times,int delayTime,AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F8");
        StringBuffer sb=new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(min));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(times));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(delayTime));
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }
    /**
     * Command F9 sends no content bytes, and whatever the device returns is handed to the callback
     * as a string.
     */
    public <T> void syncSparyDurationTime( AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface){
        SendData sendData=new SendData("F9");
        StringBuffer sb=new StringBuffer();
        sendData.setContentStr(sb.toString());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }
            @Override
            public T analyticData(String s) {
                return (T) s;
            }
            @Override
            public String getTopString() {
                return "";
            }
        });
    }
}

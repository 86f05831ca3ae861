/*
 * Builds commands for one BLE device and sends them through BaseDevice.sendCommand. Each command
 * method creates a SendData with its code (F0 to F8, or E1) and appends its argument fields in a
 * fixed order through ten2SixteenOfOneByte. It then passes getSendCmd() together with a parser
 * that listens on the notify characteristic and hands the reply string back unchanged. The three
 * UUID overrides name the service, notify and write characteristics. The timer screen passes null
 * as the return callback and parses replies in its own notification handler instead.
 */
package com.vellenia.junmle.UV_D300.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.ble.SendData;

/**
 * 杀菌仪器的蓝牙通信设备类
 */

public class SjtyUvD300BleDevice extends BaseDevice {
    //数据上报时的刷新接口
    public interface UpdateDeviceStatus {
        void updateInitStatus();
        void updateRealTimeStatus();
    }

    //数据上报时的刷新接口
    public UpdateDeviceStatus updateDeviceStatus;

    /**
     * This is a plain assignment: a later call replaces the listener and null clears it. The field
     * is also public, so it can be set directly.
     */
    public void setUpdateDeviceStatus(UpdateDeviceStatus updateDeviceStatus) {
        this.updateDeviceStatus = updateDeviceStatus;
    }

    /**
     * The class adds no connection state of its own; the GATT handle goes to BaseDevice.
     */
    public SjtyUvD300BleDevice(Context context, BluetoothGatt bluetoothGatt) {
        super(context, bluetoothGatt);
    }

    //同步时间
    public void synchronizationTime(AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        // Content is seven fields in this order: year minus 2000, month, day, weekday value, hour,
        // minute and second, each read from CalendarUtil when the method runs.
        SendData sendData = new SendData("F0");

        int year = CalendarUtil.getYear();
        // Only the offset from 2000 is sent, so a year of 2000 + n goes out as n.
        int realYear = year - 2000;

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(realYear));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMonth()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getDay()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getWeekOfDate()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getHours()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMinites()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getSec()));

        sendData.setContentStr(stringBuffer.toString());

        // This parser is the raw AnalyticDataInterface, unlike the generic ones below, so the
        // reply string comes back typed as Object.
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

    //开关机
    public <T> void setSwitch(int status, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {

        // The single content field carries the status value as given; no range check happens here.
        SendData sendData = new SendData("F1");

        StringBuffer builder = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(status));

        sendData.setContentStr(builder.toString());

        // analyticData casts the reply string to T without a check, so T must be String or the
        // caller's use of the value fails with ClassCastException. The same parser shape repeats
        // in every command below.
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

    //模式
    public <T> void setMode(int mode, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Same shape as setSwitch, with code F2 and the mode as its only field.
        SendData sendData = new SendData("F2");

        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(mode));
        sendData.setContentStr(stringBuffer.toString());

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


    //设置热量等级
    public <T> void setHotLevel(int hotLevel, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Same shape as setSwitch, with code F3 and hotLevel as its only field.
        SendData sendData = new SendData("F3");
        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(hotLevel));

        sendData.setContentStr(stringBuffer.toString());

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

    //杀菌时间设置
    public <T> void setWorkTime(int workTime, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Same shape as setSwitch, with code F4 and workTime as its only field.
        SendData sendData = new SendData("F4");
        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(workTime));
        sendData.setContentStr(stringBuffer.toString());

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

    public <T> void setCustomeMode(CustomTimer customTimer, boolean open, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Fields go out as id, open flag, hour, minute, repeat, level and time. The timer screen
        // slices BBF8 notifications in this same order, so the two must be kept in step.
        SendData sendData = new SendData("F5");

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getTimeId()));
        // The open argument decides the flag; any open state stored in customTimer is not read.
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(open ? 1 : 0));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getHour()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getMinute()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getRepeat()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getLevel()));
        stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(customTimer.getTime()));

        sendData.setContentStr(stringBuffer.toString());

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


    //同步状态
    public <T> void syncStatus(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // The content is one fixed field built from 1, so callers cannot vary it.
        SendData sendData = new SendData("F6");
        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(1));

        sendData.setContentStr(stringBuffer.toString());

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


    //查询所有定时
    public <T> void queryTimer(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // The content is one fixed field built from 0. The timer screen reads the results from
        // notifications rather than from the return callback.
        SendData sendData = new SendData("F8");

        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(0));

        sendData.setContentStr(stringBuffer.toString());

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


    //删除定时
    public <T> void delTimer(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, int index) {

        // index is sent as given; the timer screen passes a timer's getTimeId() here, not a list
        // position. Unlike the other methods, the callback is the first parameter.
        SendData sendData = new SendData("F7");

        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(index));

        sendData.setContentStr(stringBuffer.toString());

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


    //断开连接
    public <T> void disconnect(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // E1 carries no content fields, only what SendData builds around its code.
        SendData sendData = new SendData("E1");
        StringBuffer stringBuffer = new StringBuffer();
        sendData.setContentStr(stringBuffer.toString());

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
     * Every parser in this class returns this value from notifiUuId, so changing it changes which
     * characteristic all replies are matched on.
     */
    @Override
    public String getNotifyUUID() {
        return "0000FFF1-0000-1000-8000-00805f9b34fb";
    }

    /**
     * The three UUIDs use the Bluetooth base UUID with short values FFF0 for the service, FFF1 for
     * notifications and FFF2 for writes.
     */
    @Override
    public String getServiceUUID() {
        return "0000FFF0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "0000FFF2-0000-1000-8000-00805f9b34fb";
    }
}

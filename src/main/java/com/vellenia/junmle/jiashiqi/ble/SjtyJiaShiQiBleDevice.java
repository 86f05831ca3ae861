/*
 * Sends control and query commands to a BLE device with mist, coloured-light, alarm and ringtone
 * functions. Each public command method builds a `SendData` from a one-byte command code plus a
 * hex content string. It then passes the resulting frame to the inherited `sendCommand`, together
 * with the caller's callback and an anonymous `AnalyticDataInterface` that names the notify
 * characteristic, a response prefix and how to turn the notification text into a result. The three
 * UUID getters fix the GATT service, the notify characteristic and the write characteristic used
 * for every exchange. None of the shown command methods depends on another having run first, and
 * they share no fields of their own.
 */
package com.vellenia.junmle.jiashiqi.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.base.ble.SendData;

/**
 * Each command method repeats one pattern: build the `SendData`, log the frame, and call
 * `sendCommand` with a fresh parser. A new command only needs its code, its content string and the
 * prefix its parser reports.
 */
public class SjtyJiaShiQiBleDevice extends BaseDevice {

    private Handler mHandler = new Handler();

    /**
     * Both arguments go straight to `BaseDevice`, which receives the `BluetoothGatt`; no
     * device-specific setup happens here.
     */
    public SjtyJiaShiQiBleDevice(Context context, BluetoothGatt mBluetoothGatt) {
        super(context, mBluetoothGatt);
    }

    @Override
    public String getServiceUUID() {
        // All three UUIDs are 16-bit short identifiers (AE30, AE02, AE01) written out on the
        // standard Bluetooth base UUID. Notify and write are separate characteristics under this
        // one service.
        return "0000ae30-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getNotifyUUID() {
        return "0000ae02-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "0000ae01-0000-1000-8000-00805f9b34fb";
    }


    //下发时间

    /**
     * 对时指令：AA E1 07 E2 05 12 10 0A 1F 16，
     *
     * @param returnDataInterface 设置同步时间回调
     */
    public void synchronizationTime(AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        // The content is the year as a two-byte field, followed by month, day, hour, minute and
        // second as one byte each, giving seven content bytes. The order of the appends is the
        // order of the fields in the frame, so reordering them changes what the device receives.
        SendData sendData = new SendData("E1");
        sendData.setContentStr(new StringBuffer(StringHexUtils.ten2SixteenOfTwoByte(CalendarUtil.getYear()))
                .append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMonth()))
                .append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getDay()))
                .append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getHours()))
                .append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMinites()))
                .append(StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getSec()))
                .toString()
        );
        // Unlike most commands here, this parser reports the non-empty prefix `AAE1`, which
        // matches the first two bytes of the frame shown in the javadoc. It hands back the
        // notification string unchanged.
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return data;
            }

            @Override
            public String getTopString() {
                return "AAE1";
            }
        });
    }

    // 雾化控制(F1) ========================================================================

    /**
     * 雾化开关
     * <p>
     * 指令： AA F1 07 01 10
     *
     * @param status status=01,开启雾化;status=00,关闭雾化;
     */
    public <T> void deviceFogSwitch(int status, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F1");
        // The status integer becomes a single hex byte; the javadoc example with status 1 carries
        // `01` in the content position.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(status));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        // The parser's `notifiUuId` returns the same notify UUID as `getNotifyUUID`, so every
        // response here is expected on characteristic AE02.
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                // The cast to `T` is unchecked and erased at runtime, so it always succeeds here.
                // If the caller's `T` is not compatible with `String`, the `ClassCastException`
                // appears where the callback uses the value, not inside this method.
                return (T) data;
            }

            @Override
            public String getTopString() {
                // An empty prefix string is returned here, as in most of the mist and light
                // commands, rather than the `AAE1`-style prefix used by time sync.
                return "";
            }
        });
    }


    /**
     * 雾化时间
     * <p>
     * 指令： AA F2 07 05 15
     *
     * @param minute 单位:分钟
     */
    public <T> void setFogTimer(int minute, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F2");
        // The minute count is sent as one hex byte; the javadoc example with 5 minutes carries
        // `05`.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(minute));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });

    }

    /**
     * 工作模式
     * <p>
     * 指令： AA F3 07 01 1B
     *
     * @param mode 工作模式，mode=1,自动工作模式; mode=0,常开工作模式
     */
    public <T> void setWorkingMode(int mode, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F3");
        // Mode 1 selects automatic operation and 0 selects always-on, per the javadoc. The value
        // goes out unchanged as one hex byte.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(mode));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    // 雾化挡位
    public <T> void deviceFogLevel(int fogLevel, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F4");
        // This builds the content by prefixing `"0"` to the decimal value instead of using the
        // one-byte hex helper. It yields a two-character field only for levels 0 to 9; for
        // example, level 3 gives `03`.
        sendData.setContentStr("0" + fogLevel);
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    // 雾化状态查询
    public <T> void queryFogStatus(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F5");
        // An empty content string means the frame carries only the command code F5 and whatever
        // framing `SendData` adds.
        sendData.setContentStr("");
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    // 灯光控制 ===========================================================================

    /**
     * 彩灯开关
     * <p>
     * 指令： AA F6 07 01 C9
     *
     * @param status status=01,打开彩灯;status=00,关闭彩灯;
     */
    public <T> void deviceColorfulSwitch(int status, AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        // The callback parameter is a raw type, so `T` cannot be inferred from the arguments and
        // resolves to `Object` unless the caller supplies it explicitly.
        SendData sendData = new SendData("F6");
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(status));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 设置彩灯颜色
     *
     * @param red                 红色，值为十进制，传输的是十六进制
     * @param green               绿色，值为十进制，传输的是十六进制
     * @param blue                蓝色，值为十进制，传输的是十六进制
     * @param returnDataInterface 回调
     */
    public <T> void deviceSetColor(int red, int green, int blue, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("F7");
        // Three one-byte fields follow in red, green, blue order. For example, red 255, green 0
        // and blue 128 give the bytes FF, 00, 80.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(red) + StringHexUtils.ten2SixteenOfOneByte(green) + StringHexUtils.ten2SixteenOfOneByte(blue));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 彩灯状态查询
     */
    public <T> void queryLightStatus(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Like the F5 mist query, this light-status query sends no content and passes the raw
        // notification text back through the callback.
        SendData sendData = new SendData("F9");
        sendData.setContentStr("");
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 渐变模式
     * 03 保持不变
     * 01 灯循环不间断
     * 02 声控变化
     *
     * @param type 渐变模式
     */
    public <T> void setGradientMode(int type, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("FA");
        // Per the javadoc, `type` 1, 2 or 3 selects the light cycling, sound-driven or hold-steady
        // behaviour. It is sent unchanged as one hex byte.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(type));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 设置彩灯亮度
     * 指令 AA FB 07 mm cc
     *
     * @param brightness 亮度，值为十进制，传输的是十六进制
     */
    public <T> void setBrightness(int brightness, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("FB");
        // The brightness value fills the `mm` position of the documented frame as a single hex
        // byte.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(brightness));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 设置彩灯颜色索引	FC	1	颜色索引
     *
     * @param colorIndex 颜色索引
     */
    public <T> void setColorIndex(int colorIndex, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        SendData sendData = new SendData("FC");
        // The colour index goes out as one hex byte under command FC.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(colorIndex));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 设置闹钟
     *
     * @param index               闹钟下标
     * @param isOpen              闹钟开关
     * @param workMode            工作模式
     * @param workTime            工作时间
     * @param arlamTimeHour       闹钟时间(时)
     * @param arlamTimeMinute     闹钟时间(分)
     * @param bell                铃声
     * @param recurrenceRule      重复规则
     * @param returnDataInterface 回调
     */
    public void setAlarm(int index, boolean isOpen, int workMode, int workTime, int arlamTimeHour, int arlamTimeMinute, int bell, int recurrenceRule, AnalyticDataInterface.ReturnDataInterface returnDataInterface) {
        SendData sendData = new SendData("FD");
        // The alarm content is eight one-byte fields in this order: index, on/off flag, work mode,
        // work time, hour, minute, bell and repeat rule. For example, index 2, on, mode 1, time
        // 10, 7:30, bell 3 and rule 0 give 02 01 01 0A 07 1E 03 00.
        StringBuffer stringBuffer = new StringBuffer(StringHexUtils.ten2SixteenOfOneByte(index));
        // The on/off flag is appended as a literal `01` or `00` rather than through the hex
        // helper, keeping it exactly one byte.
        if (isOpen) {
            stringBuffer.append("01");
        } else {
            stringBuffer.append("00");
        }
        sendData.setContentStr(stringBuffer.append(StringHexUtils.ten2SixteenOfOneByte(workMode))
                .append(StringHexUtils.ten2SixteenOfOneByte(workTime))
                .append(StringHexUtils.ten2SixteenOfOneByte(arlamTimeHour))
                .append(StringHexUtils.ten2SixteenOfOneByte(arlamTimeMinute))
                .append(StringHexUtils.ten2SixteenOfOneByte(bell))
                .append(StringHexUtils.ten2SixteenOfOneByte(recurrenceRule))
                .toString());
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        // This raw-typed parser returns the notification string as an `Object` and reports `AAFC`
        // as its prefix.
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return data;
            }

            @Override
            public String getTopString() {
                return "AAFC";
            }
        });
    }

    public void delAlarm(int index, AnalyticDataInterface.ReturnDataInterface<Object> returnDataInterface) {
        SendData sendData = new SendData("FE");
        // The alarm index is formed by prefixing `"0"`, so it is a two-character field only for
        // indexes 0 to 9; for example, index 4 gives `04`.
        sendData.setContentStr("0" + index);
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                // This parser yields `null` for any notification, so the callback gets no payload
                // from the response text.
                return null;
            }

            @Override
            public String getTopString() {
                return "BBFE";
            }
        });
    }

    public void searchAlarmSet(AnalyticDataInterface.ReturnDataInterface<Object> returnDataInterface) {
        // Command FF carries no content. Its parser, like the one for delete, reports `BBFE` and
        // discards the notification data.
        SendData sendData = new SendData("FF");
        sendData.setContentStr("");
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return null;
            }

            @Override
            public String getTopString() {
                return "BBFE";
            }
        });
    }


    /**
     * 闹钟关闭
     */
    public void closeAlarm(AnalyticDataInterface.ReturnDataInterface<Object> callback) {
        // This sends command code E1, the same code as `synchronizationTime`, but with empty
        // content instead of the seven date-time bytes.
        SendData sendData = new SendData("E1");
        sendData.setContentStr("");
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), callback, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return null;
            }

            @Override
            public String getTopString() {
                return "BBFE";
            }
        });
    }


    /**
     * 关闭音箱连续铃声
     *
     * @param returnDataInterface 回调
     */
    public <T> void stopModeRing(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        // Command E4 carries no content, and its generic parser passes the raw notification string
        // back cast to `T`.
        SendData sendData = new SendData("E4");
        sendData.setContentStr("");
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), returnDataInterface, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String value) {
                return (T) value;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 播放闹钟铃声
     *
     * @param index 铃声下标
     */
    public void playModeRing(int index, AnalyticDataInterface.ReturnDataInterface<Object> callback) {
        SendData sendData = new SendData("E2");
        // The ringtone index is sent as one hex byte, so index 10 goes out as `0A`.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(index));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), callback, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return null;
            }

            @Override
            public String getTopString() {
                return "BBFE";
            }
        });
    }

    /**
     * 音箱铃声暂停控制。
     *
     * @param status 播放、暂停 0x01：播放，0x00暂停
     */
    public void setAlarmPauseOrStart(int status, AnalyticDataInterface.ReturnDataInterface<Object> callback) {
        SendData sendData = new SendData("E3");
        // Status 1 sends `01` for play and 0 sends `00` for pause, per the javadoc.
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(status));
        Log.d("TAG", "===发送数据: " + sendData.getSendCmd());
        sendCommand(sendData.getSendCmd(), callback, new AnalyticDataInterface() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String data) {
                return null;
            }

            @Override
            public String getTopString() {
                return "BBFE";
            }
        });
    }


}

/*
 * Backs a ListView of custom timers. Each row shows a zero-padded HH:MM time, an on/off switch and
 * a repeat label. Toggling the switch flips the timer's stored open flag and, when deviceName is
 * non-empty, sends the timer to the BLE device registered under the saved MAC: the UV-D300 class
 * for "uv-d300" (ignoring case), the E200B class for any other name. Row and delete taps go to the
 * owning Handler as messages 1 and 2 carrying the row position. The list starts empty and is
 * replaced by setCustomTimerList or extended by addAlarm, and both refresh the view.
 */
package com.vellenia.junmle.base.view.sjtylistview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomTimerListViewAdapter extends BaseAdapter {
    /**
     * Receives row and delete events; sendMessage is called on it directly, so it must be set
     * before any row is tapped.
     */
    private Handler mHandler;
    private Context mContext;
    private List<CustomTimer> customTimerList;
    /**
     * Selects the device class for switch commands; null or empty means toggles change only the
     * local timer.
     */
    private String deviceName;

    public CustomTimerListViewAdapter(Context context, Handler mHandler, String deviceName) {
        this.mContext = context;
        this.mHandler = mHandler;
        this.customTimerList = new ArrayList<>();
        this.deviceName = deviceName;
    }

    @Override
    public int getCount() {
        return customTimerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customTimerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // position must be within the list bounds, since List.get throws otherwise.
        final CustomTimer customTimer = customTimerList.get(position);
        View view;

        // Rows are recycled, and the holder kept in the tag means findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.custom_timer_listview_item, parent, false);

            holder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            holder.alarmSwitch = (Switch) view.findViewById(R.id.alarmSwitch);
            holder.clickView = (RelativeLayout) view.findViewById(R.id.clickView);
            holder.repeatText = (TextView) view.findViewById(R.id.repeatText);
            holder.delete = (Button) view.findViewById(R.id.delete);

            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }


        // Values below 10 get a leading zero, so hour 7 and minute 5 give "07:05"; 10 and above
        // are used as they are.
        String hour = customTimer.getHour() < 10 ? "0" + customTimer.getHour() : customTimer.getHour() + "";
        String minute = customTimer.getMinute() < 10 ? "0" + customTimer.getMinute() : customTimer.getMinute() + "";
        String time = hour + ":" + minute;
        holder.timeTextView.setText(time);
        boolean isOpen = customTimer.isOpen();
        holder.alarmSwitch.setChecked(isOpen);
        // The listener is replaced on every bind, so a recycled switch acts on the timer of its
        // current row rather than a previous one.
        holder.alarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the stored timer, not of the switch's checked
                // state; customTimer keeps it, so the next tap sends the inverse again.
                boolean isOpen = customTimer.isOpen() == false;
                customTimer.setOpen(isOpen);

                final String deviceMac = SharedPreferencesHelper.getDeviceMac(mContext);
                if (deviceName != null && !deviceName.equalsIgnoreCase("")) {
                    if (deviceName.equalsIgnoreCase("uv-d300")) {
                        // If no device is registered under the saved MAC, the flag still flips
                        // locally but no command is sent.
                        SjtyUvD300BleDevice connectedDevice = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(mContext).getDevice(deviceMac);
                        if (connectedDevice != null) {
                            connectedDevice.setCustomeMode(customTimer, isOpen, null);
                        }
                    } else {
                        SjtyE200BleDevice connectedDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(mContext).getDevice(deviceMac);
                        if (connectedDevice != null) {
                            connectedDevice.setCustomeMode(customTimer, isOpen, null);
                        }
                    }
                }
            }
        });

        String weekString = CalendarUtil.getWeekString(mContext, customTimer.getRepeat());
        // A repeat value of 0 marks a one-time timer, shown with the one_time string instead of
        // weekday names.
        if (customTimer.getRepeat() == 0) {
            holder.repeatText.setText(mContext.getString(R.string.one_time));
        } else {
            holder.repeatText.setText(weekString);
        }

        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 1 signals a row tap; obj holds the position as a boxed Integer, which
                // the handler must unbox.
                Message message = new Message();
                message.what = 1;
                message.obj = position;
                mHandler.sendMessage(message);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 2 requests deletion; the adapter does not remove the item itself, so the
                // handler must update the list.
                Message message = new Message();
                message.what = 2;
                message.obj = position;
                mHandler.sendMessage(message);
            }
        });

        return view;
    }

    public void setCustomTimerList(List<CustomTimer> customTimerList) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear after
        // the next refresh.
        this.customTimerList = customTimerList;
        this.notifyDataSetChanged();
    }

    public void addAlarm(CustomTimer customTimer) {
        // Appends to whichever list is current, so a list passed to setCustomTimerList must
        // support add.
        customTimerList.add(customTimer);
        this.notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips the view lookups.
     */
    class Holder {
        TextView timeTextView;
        Switch alarmSwitch;
        RelativeLayout clickView;
        TextView repeatText;
        Button delete;
    }


}

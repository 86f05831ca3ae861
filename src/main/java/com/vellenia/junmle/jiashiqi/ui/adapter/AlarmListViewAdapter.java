/*
 * Shows timer entries as list rows with a zero-padded hour and minute, an AM/PM label, a repeat or
 * one-time label, and a switch image and aroma icon that both follow the entry's open flag.
 * getView reuses rows through a cached Holder and fills them from the AlarmBean at that position.
 * Tapping the switch flips the flag in the shared list, redraws all rows, then tells the
 * OnCheckListener, if set, which row changed and its new state.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.utils.SelectorContanst;

import java.util.List;

/**
 * @name 定时器列表适配器
 */

public class AlarmListViewAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the caller and this adapter share one list, and the switch writes its
     * toggled state straight into it.
     */
    private final List<AlarmBean> alarmBeanList;
    private final Context mContext;
    private OnCheckListener listener;

    public AlarmListViewAdapter(Context mContext, List<AlarmBean> alarmBeanList) {
        this.mContext = mContext;
        this.alarmBeanList = alarmBeanList;
    }

    @Override
    public int getCount() {
        return alarmBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder voucherHolder;
        String hourStr;
        String minuteStr;
        // A row is inflated only when no recycled view is passed in; its child views are looked up
        // once and kept in the tag for reuse.
        if (convertView == null) {
            voucherHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_item_view, parent, false);
            voucherHolder.hourText = convertView.findViewById(R.id.hour_text);
            voucherHolder.muniteText = convertView.findViewById(R.id.minute_text);
            voucherHolder.apText = convertView.findViewById(R.id.ap_text);
            voucherHolder.setMode = convertView.findViewById(R.id.set_mode);
            voucherHolder.timeSwitch1 = convertView.findViewById(R.id.time_switch1);
            voucherHolder.work_model = convertView.findViewById(R.id.work_model);
            voucherHolder.ivAroma = convertView.findViewById(R.id.iv_aroma);
            convertView.setTag(voucherHolder);
        } else {
            voucherHolder = (Holder) convertView.getTag();
        }

        final AlarmBean bean = alarmBeanList.get(position);
        // Pads single digits to two characters, so 7 shows as "07" and 12 stays "12"; minutes
        // follow the same rule.
        if (bean.getHour() < 10) {
            hourStr = "0" + bean.getHour();
        } else {
            hourStr = "" + bean.getHour();
        }

        if (bean.getMinute() < 10) {
            minuteStr = "0" + bean.getMinute();
        } else {
            minuteStr = "" + bean.getMinute();
        }
        voucherHolder.hourText.setText(hourStr);
        voucherHolder.muniteText.setText(minuteStr);
        // The hour is read as 24-hour, and the result is used as an index into the AM/PM label
        // list.
        int am_pm = CalendarUtil.getAmOrPmWith24Hour(bean.getHour());
        voucherHolder.apText.setText(SelectorContanst.getAM_PM().get(am_pm));
        // The tag holds this row's position, which the click handler reads back to name the row it
        // reports.
        voucherHolder.timeSwitch1.setTag(position);
        // A fresh listener is attached on each bind, replacing the one left from the row this view
        // showed before recycling.
        voucherHolder.timeSwitch1.setOnClickListener(view -> {
            alarmBeanList.get(position).isOpen = !alarmBeanList.get(position).isOpen;
            // Redraw comes before the callback, so the switch and aroma icon already show the new
            // state when the listener runs.
            notifyDataSetChanged();
            int tag = (int) voucherHolder.timeSwitch1.getTag();
            if (listener != null) {
                listener.onSwitchClick(tag, alarmBeanList.get(position).isOpen);
            }
        });

        // Both branches set the selected state because a recycled view keeps whatever its previous
        // row left.
        if (bean.isOpen()) {
            voucherHolder.timeSwitch1.setSelected(true);
            voucherHolder.ivAroma.setSelected(true);
        } else {
            voucherHolder.timeSwitch1.setSelected(false);
            voucherHolder.ivAroma.setSelected(false);
        }

        String repeatStr = CalendarUtil.getWeekString(mContext, bean.repeat);
        // Drops one trailing comma, so a text ending in "a,b," becomes "a,b"; an empty text is
        // left as is.
        if (repeatStr.length() > 0 && repeatStr.substring(repeatStr.length() - 1).equals(",")) {
            repeatStr = repeatStr.substring(0, repeatStr.length() - 1);
        }
        // A repeat value of 0 shows the one-time label; any other value shows the trimmed week
        // text.
        if (bean.repeat == 0) {
            voucherHolder.setMode.setText(mContext.getString(R.string.jiashiqi_one_time));
        } else {
            voucherHolder.setMode.setText(repeatStr);
        }

        return convertView;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    class Holder {
        int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        TextView hourText;
        TextView muniteText;
        TextView apText;
        TextView setMode;
        ImageView timeSwitch1;
        TextView work_model; // 工作模式
        ImageView ivAroma; // 香薰开关
    }

    /**
     * Receives the tapped row's position and the open state it was just switched to.
     */
    public interface OnCheckListener {
        void onSwitchClick(int position, boolean checked);
    }

}

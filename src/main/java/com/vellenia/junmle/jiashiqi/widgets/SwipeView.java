package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;

import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.ui.adapter.AlarmListViewAdapter;

import java.util.List;

/**
 * Puts the alarms on a RefreshSwipeMenuListView: a row swiped left shows its delete button. The
 * listener hears a delete with the alarm's 0-based position and a row tap with the list's position,
 * which counts the list's header, so the first alarm is 1.
 */
public class SwipeView {

    public interface OnTimeDeleteListener {
        void onTimeDelete(int position);

        void onItemClick(int index);
    }

    private final AlarmListViewAdapter adapter;
    private OnTimeDeleteListener listener;

    public SwipeView(Context context, RefreshSwipeMenuListView listView, List<AlarmBean> alarmBeans) {
        adapter = new AlarmListViewAdapter(context, alarmBeans);
        listView.setMenuAdapter(adapter, position -> {
            if (listener != null) {
                listener.onTimeDelete(position);
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    public AlarmListViewAdapter getAdapter() {
        return adapter;
    }

    public void setOnTimeDeleteListener(OnTimeDeleteListener listener) {
        this.listener = listener;
    }
}

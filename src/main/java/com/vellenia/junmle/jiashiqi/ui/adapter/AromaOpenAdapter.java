/*
 * Shows aroma timer entries as rows of hour and minute, each passed through TimeUtils.timeToStr,
 * and forwards row taps as positions to the listener given at construction.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.bean.AromaOpenBean;
import com.vellenia.junmle.jiashiqi.utils.TimeUtils;

import java.util.List;

/**
 * @name 香氛定时展示Adapter
 */

public class AromaOpenAdapter extends RecyclerView.Adapter<AromaOpenAdapter.ViewHolder> {

    private final Context mContext;
    private final List<AromaOpenBean> mInts;
    private final OnItemClickListener mOnItemClickListener;

    /**
     * The listener is called without a null check, so a non-null one must be passed.
     */
    public AromaOpenAdapter(Context mContext, List<AromaOpenBean> mInts, OnItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.mInts = mInts;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_show, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Attached once per holder; the position is read at tap time, so it follows rows that
        // moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Logs the list size at error level on each bind.
        Log.e("TAG", "===onBindViewHolder: " + mInts.size());

        // Hour and minute are set on every bind, so a recycled holder shows the values of its new
        // row.
        holder.mHour.setText(TimeUtils.timeToStr(mInts.get(position).getHour()));
        holder.mMinute.setText(TimeUtils.timeToStr(mInts.get(position).getMinute()));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of a crash.
        if (mInts != null) {
            return mInts.size();
        } else {
            return 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mHour;
        private TextView mMinute;

        public ViewHolder(View itemView) {
            super(itemView);

            mHour = itemView.findViewById(R.id.tv_hour);
            mMinute = itemView.findViewById(R.id.tv_minute);
        }
    }
}

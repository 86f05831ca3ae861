/*
 * Lists music tracks with name and formatted duration, colors the row at mSelectPosition in the
 * highlight color and the rest black, and reports row taps to the listener. The selection is set
 * from outside through setSelectPosition, which redraws all rows; it starts at 0, so the first row
 * is highlighted until then.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.audiolibrary.mediaplayer.utils.TimeUtils;
import com.vellenia.junmle.R;

import java.util.List;

/**
 * @name 音乐列表Adapter
 */

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Music> mMusicList;
    private final OnItemClickListener mOnItemClickListener;
    private int mSelectPosition;

    public MusicAdapter(Context mContext, List<Music> musicList, OnItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.mMusicList = musicList;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Taps are ignored when no listener is set or the holder has no position yet, such as
        // RecyclerView.NO_POSITION (-1) during a pending layout.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                if (holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set colors because a recycled holder keeps the colors of its previous row.
        if (mSelectPosition == position) {
            holder.mSinger.setTextColor(mContext.getResources().getColor(R.color.blue_219));
            holder.mDuration.setTextColor(mContext.getResources().getColor(R.color.blue_219));
        } else {
            holder.mSinger.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mDuration.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        holder.mSinger.setText(mMusicList.get(position).getName());

        // The total time is stored as text and parsed to a long; non-numeric text throws
        // NumberFormatException during binding.
        long totalTime = Long.parseLong(mMusicList.get(position).getTotalTime());
        String format = TimeUtils.formatTime(totalTime);
        holder.mDuration.setText(format);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (mMusicList != null) {
            return mMusicList.size();
        } else {
            return 0;
        }
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Redraws every row so both the old and the new selection change color.
     */
    public void setSelectPosition(int position) {
        this.mSelectPosition = position;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSinger;
        private TextView mDuration;
        private TextView mSing;

        public ViewHolder(View itemView) {
            super(itemView);

            mSinger = itemView.findViewById(R.id.tv_singer);
            mDuration = itemView.findViewById(R.id.tv_duration);
        }
    }
}

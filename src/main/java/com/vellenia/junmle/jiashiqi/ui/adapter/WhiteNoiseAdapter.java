/*
 * Lists white-noise tracks as a name and an image; the row at mSelectPosition shows the bean's
 * selected image and highlight text color, the others its unselected image and black text.
 * Selection starts at 0 and changes only through setSelectPosition, which redraws all rows, while
 * taps are passed to the listener as positions.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.bean.WhiteNoiseBean;

import java.util.List;

public class WhiteNoiseAdapter extends RecyclerView.Adapter<WhiteNoiseAdapter.ViewHolder> {
    private final Context mContext;
    private final List<WhiteNoiseBean> mMusicList;
    private final OnItemClickListener mOnItemClickListener;
    private int mSelectPosition;

    public WhiteNoiseAdapter(Context mContext, List<WhiteNoiseBean> musicList, OnItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.mMusicList = musicList;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_white_noise, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // A tap is dropped when no listener is set or the holder has no adapter position.
                if (holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mSelectPosition == position) {
            // The beans supply drawable resource ids for both states; one image view shows either,
            // chosen again on each bind.
            holder.mSelectImage.setImageResource(mMusicList.get(position).getSelectImage());
            holder.mName.setTextColor(mContext.getResources().getColor(R.color.blue_219));
        } else {
            holder.mSelectImage.setImageResource(mMusicList.get(position).getUnSelectImage());
            holder.mName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        String musicName = mMusicList.get(position).getMusicName();
        // Only this exact name is cut to the text between its first "(" and last ")", so it shows
        // as "葫芦丝曲"; every other name shows unchanged.
        if (musicName.equals("水中的喃木诺娜(葫芦丝曲)")){
            String substring = musicName.substring(musicName.indexOf("(")+1);
            musicName = substring.substring(0, substring.lastIndexOf(")"));
            Log.e("TAG", "===getWhiteNoiseBean: " + musicName);
        }
        holder.mName.setText(musicName);
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no rows.
        if (mMusicList != null && mMusicList.size() > 0) {
            return mMusicList.size();
        } else {
            return 0;
        }
    }

    public void setSelectPosition(int position) {
        this.mSelectPosition = position;
        // Full redraw so the previously selected row returns to its unselected image and black
        // text.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final ImageView mSelectImage;
        private ImageView mUnSelectImage;

        public ViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.tv_name);
            mSelectImage = itemView.findViewById(R.id.iv_noise_select_image);
            mUnSelectImage = itemView.findViewById(R.id.iv_noise_unselect_image);
        }
    }
}

/*
 * Lists Bluetooth devices by name and marks the one matching the current connection with a
 * "connect" label; row taps go to the listener as positions. Connection state comes from static
 * fields in Base, read again on each bind.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.BleBean;

import java.util.List;

/**
 * @name 蓝牙列表适配器
 */

public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ViewHolder> {

    private final Context mContext;
    private final List<BleBean> mBleList;
    private final OnItemClickListener mOnItemClickListener;

    public BleListAdapter(Context mContext, List<BleBean> mBleList, OnItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.mBleList = mBleList;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ble, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Position is read at tap time, so moved rows report their current index; the listener
        // must not be null.
        holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The label shows only when Base holds a device and this row's MAC equals
        // Base.bleConnAddress; other cases hide it with INVISIBLE, which keeps its layout space,
        // and each branch sets visibility because recycled holders keep the last state.
        if ((Base.sSjtyJiaShiQiBleDevice != null)) {
            // The row's MAC address must be non-null, as equals is called on it.
            if (mBleList.get(position).getBleMacAddress().equals(Base.bleConnAddress)) {
                holder.mBleBind.setVisibility(View.VISIBLE);
                holder.mBleBind.setText(R.string.connect);
            } else {
                holder.mBleBind.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mBleBind.setVisibility(View.INVISIBLE);
        }

        holder.mBleName.setText(mBleList.get(position).getBleName());
    }

    @Override
    public int getItemCount() {
        if (mBleList != null) {
            return mBleList.size();
        } else {
            return 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mBleName;
        private TextView mBleBind;

        public ViewHolder(View itemView) {
            super(itemView);

            mBleName = itemView.findViewById(R.id.tv_ble_name);
            mBleBind = itemView.findViewById(R.id.tv_ble_bind);
        }
    }
}

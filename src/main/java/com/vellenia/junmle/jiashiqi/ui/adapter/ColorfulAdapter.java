/*
 * Shows a palette of color ints as ColorfulView swatches and keeps one selected index,
 * sColorPosition, that most edits act on. Each bind tells a swatch its color, the list size, its
 * index and whether it is selected. Taps move the selection; other methods add random hues, grow
 * or trim to a count, load hex strings, or delete or recolor the selected entry. Bulk changes
 * first copy the list into sOldColorList; setColorPosition and setColorsList do not redraw, so
 * callers must notify afterwards.
 */
package com.vellenia.junmle.jiashiqi.ui.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.widgets.ColorfulView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorfulAdapter extends RecyclerView.Adapter<ColorfulAdapter.ViewHolder> {
    private static final String TAG = "ColorfulAdapter";

    private OnItemClickListener onItemClickListener;

    public void clearList() {
        sColorsList.clear();
    }

    /**
     * Returns the live list, so changes made by the caller alter the adapter's data.
     */
    public List getColorsList() {
        return sColorsList;
    }

    private ViewHolder viewHolder;

    /**
     * Set by a tap; once true, getSelectItem returns the tapped index instead of sColorPosition.
     */
    public boolean clickChange = false;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ColorfulView selectedColorView;
        View mView;

        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            this.selectedColorView = view.findViewById(R.id.selected_color);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static final int NO_COLOR = -1;
    private List<Integer> sColorsList = new ArrayList<>();
    private List<Integer> sOldColorList = new ArrayList<>(); // 切换模式是使用
    private int sColorPosition = NO_COLOR;
    private Random mRandom;

    /**
     * Copies the given colors into the adapter's own list, so later changes to the argument are
     * not seen.
     */
    public ColorfulAdapter(List<Integer> colorList) {
        sColorsList.clear();
        sColorsList.addAll(colorList);
    }

    private OnListChangeListener onListChangeListener;
    private ColorfulView colorfulView;
    private int selectItem;

    @NonNull
    @Override
    public ColorfulAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colorful, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        if (onListChangeListener != null) {
            onListChangeListener.onListChange(sColorsList);
        }
        viewHolder.selectedColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the list awaits its layout has no position to select.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Log.d(TAG, "点击第" + sColorPosition + "个Item");
                clickChange = true;
                sColorPosition = viewHolder.getAdapterPosition();
                selectItem = viewHolder.getAdapterPosition();
                if (onItemClickListener != null) {
                    // Passes the tapped color value, not its index, to onItemClick.
                    onItemClickListener.onItemClick(sColorsList.get(sColorPosition));
                }
                // A full redraw is needed so the previously selected swatch loses its mark too.
                notifyDataSetChanged();
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorfulAdapter.ViewHolder holder, int position) {
        holder.selectedColorView.setColor(sColorsList.get(position));
        holder.selectedColorView.setColorListSize(sColorsList.size());
        holder.selectedColorView.setColorPosition(position);
        // Only the selected swatch receives its own index as click position; all others get
        // NO_COLOR.
        if (sColorPosition == position) {
            holder.selectedColorView.setClickPosition(sColorPosition);
        } else {
            holder.selectedColorView.setClickPosition(NO_COLOR);
        }
    }

    @Override
    public int getItemCount() {
        return sColorsList.size();
    }


    /**
     * Negative input is clamped to 0, so -1 selects the first color; larger values are stored
     * unchecked, and nothing is redrawn.
     */
    public void setColorPosition(int position) {
        if (position < 0) {
            sColorPosition = 0;
        } else {
            this.sColorPosition = position;
        }
        Log.d(TAG, "选中下标为: " + sColorPosition);
    }

    public void setColorsList(List<Integer> colorList) {
        sColorsList.clear();
        sColorsList.addAll(colorList);
        Log.d(TAG, "---sColorsList: " + colorList);
        // Selects the last color; an empty list leaves -1, equal to NO_COLOR.
        sColorPosition = sColorsList.size() - 1;
    }


    public int getColorPosition() {
        return sColorPosition;
    }

    /**
     * 添加颜色并设置selectPosition
     */
    public void addColor() {
        // The palette is capped at 128 colors; at the cap this does nothing.
        if (sColorsList.size() < 128) {
            createRandomColor();
            notifyDataSetChanged();
        }
    }

    /**
     * 添加随机颜色
     */
    private void createRandomColor() {
        mRandom = new Random();
        float current_hue = 0;
        float current_saturation = 1f;
        float current_intensity = 1f;
        float[] hsv = {current_hue, current_saturation, current_intensity};
        // Hue is a random integer 0 to 99 divided by 0.2777778, giving about 0 to 356.4 degrees in
        // steps of 3.6, so 50 gives 180; saturation and value stay at 1.
        hsv[0] = mRandom.nextInt(100) / 0.2777778f;
        // The new index equals the size before adding, so the added color becomes selected.
        sColorPosition = getListSize();
        Log.d(TAG, "createRandomColor: " + Color.HSVToColor(hsv));
        sColorsList.add(getListSize(), Color.HSVToColor(hsv));
    }

    /**
     * HSV 16 进制资料转换
     *
     * @param datas
     */
    public void addColor11(String[] datas) {
        // Keeps the current colors so they can be read back through getOldColorList.
        sOldColorList.clear();
        sOldColorList.addAll(sColorsList);
        //首先清空data;
        clearList();
        for (String item : datas) {
            //将16进制的值 转换为int
            int color = Color.parseColor(item);
            sColorsList.add(color);
        }
        notifyDataSetChanged();
        sColorPosition = getListSize() - 1;
    }

    public List<Integer> getOldColorList() {
        return sOldColorList;
    }

    public List addColors(int num) {
        sOldColorList.clear();
        sOldColorList.addAll(sColorsList);
        if (sColorsList.size() < num) {
            // Growing adds random colors, each becoming selected in turn; trimming removes from
            // the end and steps the selection back when its item goes. Size 5, selection 4, num 3:
            // index 4 goes, selection 3; index 3 goes, selection 2.
            for (int i = sColorsList.size(); i < num; i++) {
                createRandomColor();
            }
        } else {
            for (int i = sColorsList.size() - 1; i > num - 1; i--) {
                sColorsList.remove(i);
                if (sColorPosition == i) {
                    sColorPosition--;
                }
            }
        }

        notifyDataSetChanged();
        Log.d(TAG, "---sColorsList: " + sColorsList.size());
        return sColorsList;
    }

    public List addColor64() {
        sOldColorList.clear();
        sOldColorList.addAll(sColorsList);
        // Same grow-or-trim as addColors with a fixed count of 64.
        if (sColorsList.size() < 64) {
            for (int i = sColorsList.size(); i < 64; i++) {
                createRandomColor();
            }
        } else {
            for (int i = sColorsList.size() - 1; i > 63; i--) {
                sColorsList.remove(i);
                if (sColorPosition == i) {
                    sColorPosition--;
                }
            }
        }

        notifyDataSetChanged();
        return sColorsList;
    }


    /**
     * 删除选中颜色
     */
    public void delColor() {
        // Deletes only while more than one color remains, moving the selection to the previous
        // entry.
        if (sColorsList.size() > 1) {
            sColorsList.remove(sColorPosition);
            sColorPosition--;
            notifyDataSetChanged();
        }
        // Deleting the first entry drops the selection to -1, which is clamped back to 0: size 3
        // with selection 0 ends as size 2 with selection 0.
        if (sColorsList.size() > 0) {
            if (sColorPosition < 0) {
                sColorPosition = 0;
            }
        }
    }

    /**
     * 设置选中颜色
     */
    public void setColorChange(int color) {
        // Replaces the selected color; an out-of-range index throws inside the try and is ignored,
        // leaving the list unchanged.
        try {
            if (sColorsList.size() != 0) {
                sColorsList.set(sColorPosition, color);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取：选中颜色
     */
    public int getCurrentColor() {
        if (sColorsList.size() != 0) {
            return sColorsList.get(sColorPosition);
        }
        return 0;
    }

    public int getSelectItem() {
        if (clickChange) {
            return selectItem;
        } else {
            return sColorPosition;
        }
    }

    /**
     * 系列颜色数量
     */
    public int getListSize() {
        return sColorsList.size();
    }

    public void updateCheck(int positoin) {
        setColorPosition(positoin);
    }

    public interface OnListChangeListener {
        void onListChange(List colors);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnListChangeListener(OnListChangeListener onListChangeListener) {
        this.onListChangeListener = onListChangeListener;
    }
}

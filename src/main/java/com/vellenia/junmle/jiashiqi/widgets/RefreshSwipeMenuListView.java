/*
 * Wraps a list adapter so each row shows its content beside a delete button, and lets gestures
 * choose the one row whose button shows. dispatchTouchEvent notes where a gesture began. A move
 * past the touch slop that is more horizontal than vertical sets openPosition, where left opens
 * the row under the finger and right closes any open row, and then redraws. getView reads
 * openPosition for each row.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;

/**
 * A list whose rows carry a delete button that a swipe to the left shows (a swipe to the right hides
 * it). Above the rows sits the place of the pull-to-refresh header, so item positions start at 1.
 */
public class RefreshSwipeMenuListView extends ListView {

    /**
     * Gets the 0-based position in the given adapter, one less than the list position that counts
     * the header.
     */
    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * With only the constructor's header, list position 3 becomes adapter position 2, matching
     * getView; a touch on the header gives -1 and one outside any row gives -2.
     */
    private int downPosition;
    private boolean swiping;
    /**
     * Adapter position of the row showing its button, or -1 for none; being one int, it lets only
     * one row be open.
     */
    private int openPosition = -1;

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The empty, unselectable header holds list position 0, so adapter positions are one less.
        addHeaderView(new View(context), null, false);
    }

    /** Shows adapter's rows, each followed by a delete button that reports the row's position. */
    public void setMenuAdapter(ListAdapter adapter, OnMenuClickListener listener) {
        // Counts, items and observers go to the given adapter, so its notifyDataSetChanged
        // refreshes this list.
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(getContext());
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    TextView delete = new TextView(getContext());
                    delete.setText(R.string.jsq_delete);
                    delete.setTextColor(Color.WHITE);
                    delete.setBackgroundColor(getResources().getColor(R.color.jsq_delete));
                    int padding = DisplayUtils.dp2px(14);
                    delete.setPadding(padding, padding, padding, padding);
                    row.addView(delete);
                }
                // A new row holds only the button, so it has no old content to reuse; a recycled
                // row has content at index 0 and the button at 1. A fresh view replaces child 0,
                // where width 0 and weight 1 fill what the button leaves.
                View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
                View content = adapter.getView(position, old, row);
                if (content != old) {
                    row.removeView(old);
                    row.addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
                View delete = row.getChildAt(1);
                delete.setVisibility(position == openPosition ? VISIBLE : GONE);
                // A tap closes the row and redraws the list before reporting the position this row
                // was bound with.
                delete.setOnClickListener(v -> {
                    openPosition = -1;
                    invalidateViews();
                    listener.onMenuClick(position);
                });
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // If the slop were 24 px, dx -40 with dy 10 opens the row under the finger, while
                // dx -40 with dy 50 stays a scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    openPosition = dx < 0 ? downPosition : -1;
                    invalidateViews();
                    // A cancel copy makes the list drop its press or scroll; until the next
                    // ACTION_DOWN, swiping keeps further events from it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        return swiping || super.dispatchTouchEvent(ev);
    }
}

/*
 * Adapts a list of AdBean entries to a ListView, where each row shows a numbered title, the
 * description and the update time. The first time a row view is inflated, its three TextViews are
 * found and stored in a HolderView placed in the view's tag. When the list hands back a recycled
 * row, the adapter skips both inflation and the lookups.
 */
package com.vellenia.junmle.base.messagePush;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.AdBean;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context context;
    public List<AdBean> dataList=new ArrayList<>();

    /**
     * Keeps the passed list itself, not a copy, so the caller and the adapter share it; changes
     * the caller makes show up after notifyDataSetChanged.
     */
    public MessageListAdapter(Context context,List<AdBean> messageListCallBack) {
        this.context=context;
        dataList=messageListCallBack;
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are only stable while the list order stays
        // the same.
        return i;
    }

    @Override
    public View getView(int i, View convertHolderView, ViewGroup viewGroup) {
        // On the reuse path this new holder is replaced by the one stored in the tag, which
        // already holds the three TextViews.
        HolderView holderView = new HolderView();
        if (null == convertHolderView) {
            convertHolderView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            holderView.title = (TextView) convertHolderView.findViewById(R.id.title);
            holderView.content = (TextView) convertHolderView.findViewById(R.id.content);
            holderView.timeText = (TextView) convertHolderView.findViewById(R.id.timeText);
            convertHolderView.setTag(holderView);
        } else {
            holderView = (HolderView) convertHolderView.getTag();
        }
        // Numbers rows from 1: position 0 with the title Sale displays as 1.Sale.
        holderView.title.setText((i+1)+"."+dataList.get(i).getTitle());
        holderView.content.setText(dataList.get(i).getDescribe());
        holderView.timeText.setText(dataList.get(i).getUpdateTime());
        return convertHolderView;
    }

    public class HolderView {
        public TextView title;
        public TextView content;
        public TextView timeText;
    }
}

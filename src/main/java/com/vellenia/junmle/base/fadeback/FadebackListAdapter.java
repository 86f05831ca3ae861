/*
 * Binds feedback items to ListView rows, each showing a numbered message, the reply text and the
 * update time. Rows are inflated from fadeback_list_item on first use, and their three TextViews
 * are cached in a HolderView stored as the view's tag, so recycled rows skip the lookups.
 */
package com.vellenia.junmle.base.fadeback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.FadebackListItemBean;

import java.util.ArrayList;
import java.util.List;

public class FadebackListAdapter extends BaseAdapter{
    private Context context;
    public List<FadebackListItemBean> dataList=new ArrayList<>();

    public FadebackListAdapter(Context context,List<FadebackListItemBean> list){
        this.context=context;
        // Stores the caller's list itself, so it must not be null: getCount calls size on it.
        this.dataList=list;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder=new HolderView();
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.fadeback_list_item,null);
            holder.questions= (TextView) convertView.findViewById(R.id.questions);
            holder.reback = (TextView) convertView.findViewById(R.id.reback);
            holder.timeText= (TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);
        }else {
            holder= (HolderView) convertView.getTag();
        }
        // Numbering is 1-based: position 0 shows as "1." followed by the message text.
        holder.questions.setText((position+1)+"."+dataList.get(position).getContext());
        // The reply is shown only when present; both a null value and the literal text "null" in
        // any case leave the field blank.
        if (dataList.get(position).getProcessing()!=null&&!dataList.get(position).getProcessing().equalsIgnoreCase("null")){
            holder.reback.setText(dataList.get(position).getProcessing());
        }else {
            holder.reback.setText("");
        }
        holder.timeText.setText(dataList.get(position).getUpdateTime());
        return convertView;
    }

    public class HolderView{
        public TextView questions;
        public TextView reback;
        public TextView timeText;

    }
}

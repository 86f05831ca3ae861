/*
 * Feeds a list view with TipsBean rows, each shown as a numbered title in one inflated item
 * layout. getView reuses a recycled row through the holder kept in its tag and reads the current
 * entry from the list on every call.
 */
package com.vellenia.junmle.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;

import java.util.ArrayList;
import java.util.List;

public class CommonSenseListAdapter extends BaseAdapter {
  private Context context;
  public List<TipsBean> dataList = new ArrayList<TipsBean>();
  
  public CommonSenseListAdapter(Context context, List<TipsBean> data) {
    super();
    this.context = context;
    // Stores the caller's list reference, so later changes to that list show after
    // notifyDataSetChanged; a null list makes getCount throw.
    this.dataList = data;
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
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    HolderView holderView = new HolderView();
    if(view==null){  
      LayoutInflater inflater = LayoutInflater.from(context);  
      view = inflater.inflate(R.layout.common_sense_list_item, null);  
      holderView.title = (TextView)view.findViewById(R.id.title);  
      view.setTag(holderView);  
    }else{  
      holderView = (HolderView)view.getTag();  
    }  
    // Numbering is 1-based: the entry at position 0 with title "Tea" shows as "1.Tea".
    holderView.title.setText((position+1)+"."+dataList.get(position).getTitle());
    return view;
  }

  public class HolderView {
    public TextView title;
  }

}

/*
 * Shows FadebackListItemBean entries as rows, each with a numbered question and its reply text.
 * Rows are recycled through the holder stored in the view tag, and each bind reads the entry at
 * that position from the list passed to the constructor.
 */
package com.vellenia.junmle.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.bean.FadebackListItemBean;

import java.util.ArrayList;
import java.util.List;

public class FadebackListAdapter extends BaseAdapter {
  private Context context;
  public List<FadebackListItemBean> dataList = new ArrayList<FadebackListItemBean>();
  
  public FadebackListAdapter(Context context, List<FadebackListItemBean> data) {
    super();
    this.context = context;
    // Keeps the caller's list reference, so items added to it appear after notifyDataSetChanged.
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
      view = inflater.inflate(R.layout.fadeback_list_item, null);  
      holderView.questions = (TextView)view.findViewById(R.id.questions);  
      holderView.reback = (TextView)view.findViewById(R.id.reback);
      view.setTag(holderView);  
    }else{  
      holderView = (HolderView)view.getTag();  
    }  
    // Numbering starts at 1, so the first entry with question "How?" reads "1.How?".
    holderView.questions.setText((position+1)+"."+dataList.get(position).getQuerstion());
    // Both texts are set on every bind, so a reused row never keeps the prior entry's reply.
    holderView.reback.setText(dataList.get(position).getReback());
    return view;
  }

  public class HolderView {
    public TextView questions;
    public TextView reback;
  }

}

/*
 * Screen that lists ads fetched from the server and opens the tapped one in WebViewActivity.
 * onCreate builds the views first and then requests the list. The success callback replaces
 * adBeanList and installs a new AdListAdapter over it, so the click handler and the adapter read
 * the same list. Until the response arrives, the list view has no adapter and shows no rows.
 */
package com.vellenia.junmle.base.adverstments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.activities.WebViewActivity;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAd;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;

import java.util.ArrayList;
import java.util.List;

public class AdversmentsActivity extends BaseActivity {

  private ImageView backBt;
  private TextView titleText;
  private List<AdBean> adBeanList = new ArrayList<AdBean>();
  private AdListAdapter adapter;
  private ListView adListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_adversments);
    initView();
    // Runs after initView, so adListView is already bound when the callback sets its adapter.
    getAdList();
  }

  public void initView() {
    this.adListView = (ListView) this.findViewById(R.id.adListView);
    backBt = (ImageView) this.findViewById(R.id.back);
    backBt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AdversmentsActivity.this.finish();
      }
    });
    titleText = (TextView) this.findViewById(R.id.title);
    titleText.setText(getString(R.string.more_new_product));
    adListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(AdversmentsActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes adBeanList, the same list the adapter shows, so the "url" and
        // "title" extras belong to the row that was tapped.
        bundle.putString("url", adBeanList.get(position).getUrl());
        bundle.putString("title", adBeanList.get(position).getTitle());
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
  }
  
  private void getAdList() {
    // Only the success callback is overridden here; nothing in this class reacts to a failed
    // request.
    new NetDataAd().page(1, 100, 2, new AbsRequestBack<JsonElement>() {

      @Override
      public void requestSuccessBack(JsonElement element) {
        // Replacing the field keeps the click listener from initView in step with the rows now
        // shown.
        adBeanList = AnalysisDataUtils.analysisAdList(element);
        // The adapter gets the application context, so its inflater and image loader don't hold a
        // reference to this activity.
        adapter = new AdListAdapter(getApplicationContext(), adBeanList);
        adListView.setAdapter(adapter);
      }
      
    });
  }
  
}

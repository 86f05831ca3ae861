/*
 * Fetches a list of tips from the network, shows them in a list, and opens a tapped tip in
 * WebViewActivity. onCreate first builds the views and click handlers, then starts the request.
 * The success callback parses the JSON into tipsBeanList and attaches a new TipsListAdapter built
 * over that same list. The item click handler reads tipsBeanList by position, so it relies on the
 * field and the adapter holding the same list.
 */
package com.vellenia.junmle.base.tips;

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
import com.vellenia.net.api.NetDataTips;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;

import java.util.ArrayList;
import java.util.List;

public class TipsActivity extends BaseActivity {
	private ListView tipsListView;
	private TipsListAdapter adapter;
	private List<TipsBean> tipsBeanList;
	private ImageView backBt;
	private TextView titleText;

	public TipsActivity() {
		// Starts empty so the field is never null before the first response arrives.
		tipsBeanList = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		initView();
		// Runs after initView because the callback writes into tipsListView, which must already be
		// looked up by then.
		getTipsList();
	}


	public void initView() {
		tipsListView = (ListView) findViewById(R.id.tipsListView);
		backBt = (ImageView) findViewById(R.id.back);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getString(R.string.sterilization_common_sense));
		tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(TipsActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				// The tapped row's url and title go to WebViewActivity under the keys "url" and
				// "title"; position indexes the same list the adapter shows.
				bundle.putString("url", tipsBeanList.get(position).getUrl());
				bundle.putString("title", tipsBeanList.get(position).getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void getTipsList() {
		// Only requestSuccessBack is overridden here, so until a success arrives the list has no
		// adapter and shows nothing.
		new NetDataTips().GET_TIPS_LIST(100, null, null, null, false, new AbsRequestBack<JsonElement>() {
			@Override
			public void requestSuccessBack(JsonElement result) {
				// Each success replaces the list and builds a fresh adapter over it, which keeps
				// the click handler and the adapter on the same data.
				tipsBeanList = AnalysisDataUtils.analysisTipsList(result);
				adapter = new TipsListAdapter(getApplicationContext(), tipsBeanList);
				tipsListView.setAdapter(adapter);
			}
		});
	}



}

/*
 * Shows the message centre. On creation it sets up a back button and a title, then requests a page
 * of entries through NetDataAd. When the reply arrives, AnalysisDataUtils parses it into a list of
 * AdBean that feeds a new MessageListAdapter. Tapping a row opens WebViewActivity with that
 * entry's url and title. The no-message label is hidden only when the reply holds at least one
 * entry.
 */
package com.vellenia.junmle.base.messagePush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class MessageActivity extends BaseActivity {

    private ListView listView;
    private MessageListAdapter adapter;
    /**
     * The success callback below declares a local list of AdBean with the same name, which shadows
     * this field; the adapter and the click handler both use that local list.
     */
    private List<MessageBean> list=new ArrayList<>();
    private ImageView backBt;
    private TextView titleText;
    private Button bleScanBt;
    private TextView noMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }
    /**
     * Must run after setContentView, since each findViewById here looks up views in the
     * activity_message layout. It ends by starting the network request, so the views are already
     * bound when the reply arrives.
     */
    private void initView(){
        backBt=findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText=findViewById(R.id.title);
        titleText.setText(getString(R.string.message_center));
        noMessageText=findViewById(R.id.noMessageText);
        listView=findViewById(R.id.messageListView);

        getMessageList();
    }

    private void getMessageList() {
        // Asks for one page with the arguments 1, 100 and 3, and passes false to AbsRequestBack.
        // Each successful reply builds a fresh adapter and click listener rather than updating
        // earlier ones.
        new NetDataAd().page(1, 100, 3, new AbsRequestBack<JsonElement>(false) {

            @Override
            public void requestSuccessBack(JsonElement message) {
                final List<AdBean> list= AnalysisDataUtils.analysisAdList(message);
                adapter=new MessageListAdapter(getApplicationContext(),list);
                listView.setAdapter(adapter);
                // Only hides the label; on an empty reply the list shows nothing and the label
                // keeps the visibility set in the layout.
                if (list.size()>0) {
                    noMessageText.setVisibility(View.GONE);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes the same local list the adapter displays, so tapping
                        // row n sends entry n's url and title under the keys url and title.
                        Intent intent= new Intent();
                        intent.setClass(MessageActivity.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        //将数据放入bundle中
                        bundle.putString("url",list.get(position).getUrl());
                        bundle.putString("title",list.get(position).getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

}

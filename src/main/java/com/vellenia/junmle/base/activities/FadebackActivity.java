/*
 * Feedback screen whose history list shows three question-and-reply pairs fixed in code, with a
 * title and a back button that finishes the activity.
 */
package com.vellenia.junmle.base.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.adapter.FadebackListAdapter;
import com.vellenia.junmle.base.bean.FadebackListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈界面
 */

public class FadebackActivity extends BaseActivity {

    private ImageView backBt;
    private TextView titleText;
    private ListView historyFadeListView;
    private FadebackListAdapter adapter;
    private List<FadebackListItemBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadeback);
        initView();
    }

    /**
     * Must run after setContentView, since every findViewById here reads that layout.
     */
    private void initView(){
        backBt = (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.fadeback));

        historyFadeListView = (ListView) findViewById(R.id.historyFadeListView);

        FadebackListItemBean itemBean = new FadebackListItemBean();
        itemBean.setQuerstion("产品无法开机！");
        itemBean.setReback("回复：请注意您的插头是否开启，或者电源开关是否开启。");

        list.add(itemBean);

        // A new bean is made for each entry; refilling the first object would leave all three list
        // entries pointing at one object showing the last texts.
        itemBean = new FadebackListItemBean();
        itemBean.setQuerstion("我需要购买一台新的，请问我在哪里可以购买到？");
        itemBean.setReback("回复：可以在联系我们的官方网址查看。");

        list.add(itemBean);

        itemBean = new FadebackListItemBean();
        itemBean.setQuerstion("请问新品什么时候发布？");
        itemBean.setReback("回复：预计在明年的三月份，感谢您的关注和支持。");

        list.add(itemBean);

        // The list is filled before the adapter is built and set, so the first draw already shows
        // all three entries.
        adapter = new FadebackListAdapter(getApplicationContext(),list);
        historyFadeListView.setAdapter(adapter);
    }
}

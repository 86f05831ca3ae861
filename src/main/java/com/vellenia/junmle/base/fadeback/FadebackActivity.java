/*
 * Shows a feedback screen with a text box for sending a new message and a list of earlier messages
 * loaded from the server. onCreate wires the views through initView and then fetches the history.
 * A successful send clears the box and fetches the history again, so the list is rebuilt with a
 * fresh adapter each time. Both requests go through NetDataFeedback with AbsRequestBack callbacks,
 * and a re-login answer to a send opens LoginActivity.
 */
package com.vellenia.junmle.base.fadeback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.loginAndRegister.LoginActivity;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataFeedback;
import com.vellenia.net.bean.ReBean;
import com.vellenia.sjtynetworklibrary.bean.FadebackListItemBean;

import java.util.ArrayList;
import java.util.List;

public class  FadebackActivity extends BaseActivity {
    private ImageView backBt;
    private TextView titleText;
    private ListView historyFadeListView;
    private EditText fadeContent;
    private Button fadeSubmitBt;
    private List<FadebackListItemBean> list=new ArrayList<>();
    /**
     * Replaced on every successful list load rather than updated in place.
     */
    private FadebackListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadeback);
        initView();
        getFeedbackList();
    }

    private void initView(){
        backBt= (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FadebackActivity.this.finish();
            }
        });
        titleText= (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.fadeback));
        historyFadeListView= (ListView) findViewById(R.id.historyFadeListView);
        fadeContent= (EditText) findViewById(R.id.fadeContent);
        fadeSubmitBt= (Button) findViewById(R.id.fadeSubmitBt);
        fadeSubmitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and sends nothing.
                String result=fadeContent.getText().toString().trim();
                if (result.equalsIgnoreCase("")){
                    return;
                }
                sendFeedBack(result);
            }
        });
    }

    private void sendFeedBack(String content){
        new NetDataFeedback().add(content, new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement data) {
                Toast.makeText(FadebackActivity.this.getApplicationContext(),FadebackActivity.this.getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                // Clears the input and then reloads the history, so the list reflects the server
                // after the send.
                fadeContent.setText("");
                getFeedbackList();
            }
            @Override
            public void requestReLoginBack() {
                super.requestReLoginBack();
                Intent intent=new Intent();
                intent.setClass(FadebackActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }


    private void getFeedbackList(){
        new NetDataFeedback().getList(new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement data) {
                // Parses the JSON reply into FadebackListItemBean objects and binds them through a
                // new adapter, replacing whatever the list showed before.
                List<FadebackListItemBean> mList= ReBean.getList(data,FadebackListItemBean.class);
                adapter=new FadebackListAdapter(FadebackActivity.this.getApplicationContext(),mList);
                historyFadeListView.setAdapter(adapter);
            }
        });
    }
}

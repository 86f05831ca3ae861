/*
 * Contact screen with a back button and a title; tapping the website text opens the web address in
 * whichever app handles a VIEW intent for it.
 */
package com.vellenia.junmle.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;

/**
 * 联系我们界面
 */

public class ContantUsActivity extends BaseActivity {
    private ImageView backBt;
    private  TextView titleText;

    private TextView websiteText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contant_us);

        backBt = (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.contact_us));

        websiteText = (TextView) findViewById(R.id.websiteText);

        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This string is the value of Intent.ACTION_VIEW; with a web address as data the
                // system picks a browser or asks the user.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example");    //此处填链接
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }
}

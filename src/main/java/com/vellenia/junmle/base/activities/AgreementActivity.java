/*
 * Shows one of two PDF documents bundled in the app's assets, with a matching title and a back
 * button that finishes the activity. onCreate reads the "position" intent extra, stores the
 * title's string resource id and starts the PDF load through setPdf. setPdf sets up the viewer and
 * registers this activity as its load and page-error listener.
 */
package com.vellenia.junmle.base.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.vellenia.junmle.R;

/**
 * 协议界面
 */

public class AgreementActivity extends Activity implements OnLoadCompleteListener, OnPageErrorListener {
    /**
     * pdf显示控件
     */
    private PDFView pdfView;


    /**
     * 标题显示的名称
     */
    private int titleName;
    private TextView title_text;
    private String position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        pdfView = findViewById(R.id.pdfView);
        if(getIntent()!=null){
            position = getIntent().getStringExtra("position");

            // Only the exact value "1" selects the privacy policy; any other value opens the user
            // agreement.
            if(position.equals("1")){
                //隐私政策

                titleName =  R.string.privacy_policy;
                setPdf("pdf_yinsi.pdf");
            }else{
                //用户协议
                titleName =  R.string.user_agreement;
                setPdf("pdf_xieyi.pdf");

            }

        }

        title_text = findViewById(R.id.title_text);
        // titleName holds a string resource id, so the int overload of setText looks the text up.
        title_text.setText(titleName);

        Button backBt = findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 加载pdf文件
     * @param pdfName pdf文件名
     */
    private void setPdf(String pdfName) {
        // Each builder call before load() only sets an option; load() then opens the named asset
        // file and starts rendering.
        pdfView.fromAsset(pdfName)//设置pdf文件地址
                .defaultPage(0)//设置默认显示第1页
                .onLoad(this)//设置加载监听
                .onPageError(this)//加载页面错误监听
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)//设置页面间间隔
                .load();

    }

    @Override
    public void loadComplete(int nbPages) {
        //加载完成


    }

    @Override
    public void onPageError(int page, Throwable t) {

    }
}

/*
 * Sets its content and outside-touch behaviour once in the constructor. show(String) replaces the
 * message before showing, while the inherited show() keeps whatever text is already there.
 */
package com.vellenia.junmle.base.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vellenia.junmle.R;

/** A modal "please wait" dialog with a spinner and a message. */
public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        text = findViewById(R.id.loadingText);
    }

    public void show(String message) {
        text.setText(message);
        show();
    }
}

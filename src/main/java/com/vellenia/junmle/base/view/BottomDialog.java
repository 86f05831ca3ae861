/*
 * Builds a new bottom-anchored Dialog on each call to show and wires its three buttons to the
 * listener. Each listener call receives that dialog and decides itself whether to dismiss it.
 * setListen must be called before any button is tapped, because the click handlers call the
 * listener directly. dismiss closes the dialog from the most recent show and does nothing before
 * the first one.
 */
package com.vellenia.junmle.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.vellenia.junmle.R;

/**
 * Sheet at the bottom of the screen offering album, camera and cancel; each button hands the
 * dialog to the listener.
 */
public class BottomDialog {

    public interface SetOnClickListen {
        void choosePhoto(Dialog dialog);

        void takePhoto(Dialog dialog);

        void cancel(Dialog dialog);
    }

    private SetOnClickListen listen;
    private Dialog dialog;

    public void setListen(SetOnClickListen listen) {
        this.listen = listen;
    }

    public void show(Activity activity) {
        dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.setContentView(R.layout.center_bottom_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // A MATCH_PARENT width with a WRAP_CONTENT height makes the sheet span the screen while
        // taking only its content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.albumBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.choosePhoto(dialog);
            }
        });
        dialog.findViewById(R.id.cameraBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.takePhoto(dialog);
            }
        });
        dialog.findViewById(R.id.bottomCancelBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.cancel(dialog);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Inflates the More tab and fills its version line by passing Base.sVersionName to a format
 * string. The value is read once, when the view is created, so a later change to the static shows
 * only after the view is rebuilt.
 */
package com.vellenia.junmle.jiashiqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.base.Base;

/**
 * The "More" tab: shows the app's version.
 */
public class MoreFragment extends Fragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.jsq_version, Base.sVersionName));
        return view;
    }
}

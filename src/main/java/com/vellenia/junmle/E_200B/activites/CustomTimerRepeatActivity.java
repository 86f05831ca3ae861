/*
 * Shows one checkbox per weekday, ticked from the incoming "repeat" mask. Done rebuilds the mask
 * from the boxes and returns it with RESULT_OK; back finishes with no result.
 */
package com.vellenia.junmle.E_200B.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;

/**
 * Picks the weekdays a custom timer repeats on. Takes and returns the int extra "repeat": the
 * weekday mask of CalendarUtil.WeekDay (Mon 0x02 … Sun 0x80), 0 = once.
 */
public class CustomTimerRepeatActivity extends BaseActivity {
    private static final int[] DAYS = {R.id.repeatMon, R.id.repeatTue, R.id.repeatWed, R.id.repeatThu,
            R.id.repeatFri, R.id.repeatSat, R.id.repeatSun};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_timer_repeat);
        ((TextView) findViewById(R.id.title)).setText(R.string.dev_repeat);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // A missing extra is 0, so every box starts unticked.
        int repeat = getIntent().getIntExtra("repeat", 0);
        for (int i = 0; i < DAYS.length; i++) {
            ((CheckBox) findViewById(DAYS[i])).setChecked((repeat & (2 << i)) != 0);
        }
        Button doneBt = findViewById(R.id.rightBt);
        doneBt.setText(R.string.done);
        doneBt.setVisibility(View.VISIBLE);
        doneBt.setOnClickListener(v -> {
            int mask = 0;
            for (int i = 0; i < DAYS.length; i++) {
                if (((CheckBox) findViewById(DAYS[i])).isChecked()) {
                    mask |= 2 << i;
                }
            }
            // Returns 0 when nothing is ticked, meaning once.
            setResult(RESULT_OK, new Intent().putExtra("repeat", mask));
            finish();
        });
    }
}

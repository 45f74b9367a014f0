/*
 * Shows the health_rationale string as the whole screen, in a single TextView built in code.
 */
package com.talrino.nourish.health;

import android.os.Bundle;
import android.widget.TextView;

import com.talrino.nourish.R;

import app.chart.BaseActivity;

/**
 * Shows a short explanation of why health data access is requested.
 */
public class HealthPermissionRationaleActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tv = new TextView(this);
        tv.setText(R.string.health_rationale);
        tv.setTextSize(18);
        int padding = 32;
        // setPadding takes pixels, giving 32 px left, right and bottom and 64 px top. The text
        // size of 18 is in sp.
        tv.setPadding(padding, padding * 2, padding, padding);
        setContentView(tv);
    }
}

/*
 * Shows a fixed about screen: it loads the layout, sets the title from a string resource and a
 * literal version label, and closes itself when the title back view is tapped.
 */
package com.robot.main.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.title_back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.title_content)).setText(R.string.about_us);
        ((TextView) findViewById(R.id.about_version)).setText(String.format("V%1$s", "1.0.5.1"));
    }

    /**
     * Bound as a method reference in onCreate; finish() pops this screen. The version text above
     * is a literal repeated in InLandAboutActivity, so the two must be edited together.
     */
    private void onBackClick(View v) {
        finish();
    }
}

/*
 * Shows the in-app about page. It sets a white status bar, shows a literal version label, and
 * underlines the privacy and terms texts, each of which opens WebViewActivity. Each link passes a
 * title read from resources at click time and an address run through ServerUrls.resolve. The back
 * area calls onBackPressed rather than finish, so back handling in the activity chain still
 * applies.
 */
package com.robot.main.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.main.abs.ui.WebViewActivity;
import com.robot.main.util.StatusBarUtil;

public class InLandAboutActivity extends BaseActivity {


    private TextView privacyText;
    private TextView serviceText;

    private RelativeLayout backLayout;
    private TextView versionText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus_inland);
        StatusBarUtil.setStatusBarColor(this, true, R.color.color_white);
        privacyText = findViewById(R.id.about_us_tv_privacy);
        serviceText = findViewById(R.id.about_us_tv_service);

        backLayout = findViewById(R.id.about_us_back);
        versionText = findViewById(R.id.version_text);
        // The version is a literal in the format call, not read from the package, so it must be
        // updated by hand. It is repeated in AboutActivity.
        versionText.setText(String.format("V%1$s", "1.0.5.1"));
        // ORing UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds the underline
        // that marks the text as a link.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        serviceText.setPaintFlags(serviceText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address goes through ServerUrls.resolve first, so the page loaded is
                // whatever that method returns for this input.
                WebViewActivity.start(InLandAboutActivity.this,
                        InLandAboutActivity.this.getResources().getString(R.string.privacy_statement),
                        com.robot.main.util.ServerUrls.resolve("http://app-docs.example/doc/privacy-policy-en.html"));
            }
        });
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the privacy link: the title comes from the terms_service string
                // and the address is mapped through ServerUrls.resolve.
                WebViewActivity.start(InLandAboutActivity.this,
                        InLandAboutActivity.this.getResources().getString(R.string.terms_service),
                        com.robot.main.util.ServerUrls.resolve("http://app-docs.example/doc/user-agreement-en.html"));
            }
        });
    }
}

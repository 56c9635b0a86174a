/*
 * Shows the activity_guide_qklogin layout. It has no logic beyond setting that content view.
 */
package com.robot.main.home;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.robot.main.R;

public class QKGuideLoginActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_qklogin);
    }
}

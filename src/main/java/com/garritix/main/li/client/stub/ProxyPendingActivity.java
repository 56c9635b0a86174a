package com.garritix.main.li.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.robot.ui.inf.LibActivityManager;
import com.robot.ui.inf.LibAppPluginOps;

/**
 * Opens a clone's activity from outside the engine (a PendingIntent or a home-screen shortcut):
 * the clone's intent rides under ProxyIntents.intentExtra, or, for a shortcut, only its package
 * (packageNameExtra), whose launch intent is taken; the user under vuidExtra. Any other extras
 * go along to the clone.
 */
public class ProxyPendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = getIntent().getIntExtra(ProxyIntents.vuidExtra, 0);
        Intent target = getIntent().getParcelableExtra(ProxyIntents.intentExtra);
        if (target == null) {
            target = LibAppPluginOps.getLaunchIntent(getIntent().getStringExtra(ProxyIntents.packageNameExtra), userId);
            if (target != null) {
                target.putExtras(getIntent());
            }
        }
        if (target != null) {
            LibActivityManager.startActivity(target, userId);
        }
        finish();
    }
}

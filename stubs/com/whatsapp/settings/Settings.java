/*
 * Stands in for WhatsApp's settings screen com.whatsapp.settings.Settings: the toolbar and the
 * rows with their icons, under the view ids WhatsApp gives them (the ones the dark-mode themer
 * SettingsTheme tints).
 */
package com.whatsapp.settings;

import android.app.Activity;
import android.os.Bundle;

import com.robot.main.R;

public class Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_settings);
    }
}

/*
 * Stands in for WhatsApp's launch activity com.whatsapp.Main (the clone's own code cannot run
 * here): the engine's stand-in clone runtime starts it when a launch of the WhatsApp clone names
 * it; like the app's, it opens the home screen and closes.
 */
package com.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

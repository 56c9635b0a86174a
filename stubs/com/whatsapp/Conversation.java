/*
 * Stands in for WhatsApp's chat screen com.whatsapp.Conversation: toolbar, the wallpaper with the
 * last message, and the input bar with the emoji button and the entry, under the view ids
 * WhatsApp gives them (the ones the dark-mode themer ConversationThemer looks up).
 */
package com.whatsapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.robot.main.R;

public class Conversation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_conversation);
        ((TextView) findViewById(R.id.conversation_contact_name)).setText(getIntent().getStringExtra(HomeActivity.EXTRA_NAME));
        ((TextView) findViewById(R.id.message_text)).setText(getIntent().getStringExtra(HomeActivity.EXTRA_MESSAGE));
    }
}

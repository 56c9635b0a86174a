/*
 * Stands in for WhatsApp's home screen com.whatsapp.HomeActivity: a toolbar, the tabs and, in the
 * pager, the list of chats, under the view ids WhatsApp gives them (the ones the dark-mode themer
 * HomeActivityTheme looks up). A chat opens its Conversation, "Settings" the settings screen.
 */
package com.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.robot.main.R;

public class HomeActivity extends Activity {
    static final String EXTRA_NAME = "name";
    static final String EXTRA_MESSAGE = "message";
    /**
     * A fixed list of three chats (name, last message, time), always shown in this order, where
     * WhatsApp lists the user's own conversations.
     */
    private static final String[][] CHATS = {
            {"Alice", "See you at eight", "21:04"},
            {"Bob", "Photo", "20:11"},
            {"Family", "Mum: Dinner is ready", "Yesterday"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_home);
        ListView list = findViewById(R.id.conversations);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return CHATS.length;
            }

            @Override
            public Object getItem(int position) {
                return CHATS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.wa_conversations_row, parent, false);
                }
                ((TextView) row.findViewById(R.id.conversations_row_contact_name)).setText(CHATS[position][0]);
                ((TextView) row.findViewById(R.id.single_msg_tv)).setText(CHATS[position][1]);
                ((TextView) row.findViewById(R.id.conversations_row_date)).setText(CHATS[position][2]);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, Conversation.class)
                .putExtra(EXTRA_NAME, CHATS[position][0]).putExtra(EXTRA_MESSAGE, CHATS[position][1])));
        findViewById(R.id.menuitem_settings).setOnClickListener(v -> startActivity(new Intent(this, com.whatsapp.settings.Settings.class)));
    }
}

package com.robot.main.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.robot.main.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The invite screen's ticker: startInviteFriendSwitch() shows the lines of R.array.invite_switch_texts
 * one after another, SWITCH_MILLIS apart, until cancelTask() stops it.
 */
public class SwitchTextView extends AppCompatTextView {

    public static final long SWITCH_MILLIS = 3000;

    private Timer timer;
    private int index;

    public SwitchTextView(Context context) {
        this(context, null);
    }

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startInviteFriendSwitch() {
        cancelTask();
        final String[] texts = getResources().getStringArray(R.array.invite_switch_texts);
        timer = new Timer("SwitchTextView", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> setText(texts[index++ % texts.length]));
            }
        }, 0, SWITCH_MILLIS);
    }

    /** Stops the ticker; the line shown stays. */
    public void cancelTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

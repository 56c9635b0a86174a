/*
 * Runs the invite screens against a local server from the TestServer rule, with each user modelled
 * as a device token in global_config. actAs swaps one user's saved preferences out and another's
 * in, then drops the cached ApiClient so later calls carry the new token. The tests read the
 * user's own code from the invite screen's boxes and enter codes on the input screen, reading each
 * outcome from the latest toast. They also post coins and read the sum back, retry after a server
 * restart, and send feedback.
 */
package com.robot.main.home;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.robot.main.R;
import com.robot.main.util.ApiClient;
import com.robot.main.util.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

/** The invite jobs against the local server; two users are two device tokens (global_config uuid_token). */
@RunWith(RobolectricTestRunner.class)
public class InviteFlowTest {

    @Rule
    public final TestServer testServer = new TestServer();
    /**
     * The rule's server, taken at construction; the network test stops it and restarts it on the
     * same port.
     */
    private final LocalServer server = testServer.server;
    /**
     * Saved global_config contents per token; a token seen for the first time starts with only its
     * uuid_token entry.
     */
    private final Map<String, Map<String, ?>> devices = new HashMap<>();
    /**
     * Token whose entries global_config holds now, or null before the first actAs.
     */
    private String user;

    /**
     * Becomes the user with this token, on that user's own device: global_config holds the token and
     * the user's cached invite data. ApiClient keeps the token it was made with, so a new one is made.
     */
    private void actAs(String token) throws Exception {
        // Saves the outgoing user's entries as a copy, so the clear below cannot change what was
        // saved.
        if (user != null) {
            devices.put(user, new HashMap<>(global().getAll()));
        }
        // The clear and the puts go out in one commit, so global_config never holds two users'
        // entries at once.
        SharedPreferences.Editor device = global().edit().clear();
        for (Map.Entry<String, ?> value : devices.getOrDefault(token, Map.of("uuid_token", token)).entrySet()) {
            // Every saved value is put back as a string; an entry of another type would make this
            // cast throw ClassCastException.
            device.putString(value.getKey(), (String) value.getValue());
        }
        device.commit();
        user = token;
        // With the static singleton cleared, the next getInstance builds a client holding the
        // token just written.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }

    private static Object apiClient() {
        return ReflectionHelpers.getStaticField(ApiClient.class, "instance");
    }

    private static SharedPreferences global() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    private static String codeShownBy(InviteFriendsActivity activity) throws InterruptedException {
        GridLayout boxes = activity.findViewById(R.id.invite_content_code);
        // Polls until six boxes exist; the code is their texts joined in child order.
        waitFor(() -> boxes.getChildCount() == 6, 0);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            code.append(((TextView) boxes.getChildAt(i)).getText());
        }
        return code.toString();
    }

    private static String enter(String code) throws InterruptedException {
        InputInviteCodeActivity screen = Robolectric.buildActivity(InputInviteCodeActivity.class).setup().get();
        // Reset first so the toast read below is the one this entry produced, not one left from an
        // earlier entry.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.input_et_code)).setText(code);
        screen.findViewById(R.id.input_code_tv_accept).performClick();
        // The answer can arrive after a server round trip, so it waits until any toast exists.
        waitFor(() -> ShadowToast.getLatestToast() != null, 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theInviteScreenShowsTheOwnCodeInBoxesAndCopyAndShareCarryIt() throws Exception {
        actAs("user-one");
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        String code = codeShownBy(screen);
        // The screen also caches the code it shows under invite_code in global_config.
        assertEquals(code, global().getString("invite_code", ""));
        LinearLayout levels = screen.findViewById(R.id.invite_friend_award_content);
        // Three award-level rows show that the level data has loaded.
        waitFor(() -> levels.getChildCount() == 3, 0);

        screen.findViewById(R.id.invite_friend_copycode).performClick();
        screen.findViewById(R.id.invite_friend_tv_invite).performClick();

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser, and the share text sits in the intent it wraps under
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("填我邀请码：" + code));
    }

    @Test
    public void aSecondUserEntersTheFirstsCodeOnceAndTheFirstLevelRises() throws Exception {
        actAs("user-one");
        InviteFriendsActivity first = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        String code = codeShownBy(first);
        // Waits until level L1 is cached, so the later L2 is a rise reported by the server.
        waitFor(() -> "L1".equals(global().getString("current_level", "")), 0);
        // Entering one's own code is refused with the self-invite message.
        assertEquals("不能邀请自己，请重新输入邀请码", enter(code));

        actAs("user-two");
        assertEquals("邀请码错误，请填写正确的邀请码", enter("ABCDE"));
        // Still null, because actAs cleared the client and the five-letter code was rejected
        // without making one.
        assertNull(apiClient()); // refused before any call
        // A well-formed six-letter code that differs from the real one; YYYYYY is used in the rare
        // case the real code is ZZZZZZ.
        assertEquals("邀请码无效，请重新输入邀请码", enter("ZZZZZZ".equals(code) ? "YYYYYY" : "ZZZZZZ"));
        // The real code is accepted once; the same user entering it again gets the already-invited
        // message.
        assertEquals("验证成功", enter(code));
        assertEquals("用户已被邀请", enter(code));

        actAs("user-one"); // its screen shows the cached L1, then the server's L2
        ShadowToast.reset();
        Robolectric.buildActivity(InviteFriendsActivity.class).setup();
        // The cached level moves from L1 to L2 once the server's answer reaches the reopened
        // screen.
        waitFor(() -> "L2".equals(global().getString("current_level", "")), 0);
        assertEquals("邀请好友成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinsPostedAreReadBack() throws Exception {
        actAs("user-one");
        // Two posts of 30 and 20, so the total read back must be 50.
        new CoinsSubmitter(RuntimeEnvironment.getApplication(), "30").submitCoins();
        new CoinsSubmitter(RuntimeEnvironment.getApplication(), "20").submitCoins();
        String[] answer = new String[1];

        // Each poll sends a fresh request and checks whatever body arrived last, so a reply to an
        // earlier poll may be the one tested.
        waitFor(() -> {
            // read as HomePresenterImpl reads it, until both posts have arrived
            ApiClient.getInstance(RuntimeEnvironment.getApplication()).request("users/coins", ApiClient.TYPE_GET,
                    new HashMap<>(), new ApiClient.Callback<String>() {
                        @Override
                        public void onSuccess(String body) {
                            answer[0] = body;
                        }

                        @Override
                        public void onFailure(String err) {
                        }
                    });
            // Passes only once a body exists and its data.coins is 50; a body showing 30 means the
            // second post had not landed when it was read.
            return answer[0] != null && JSONObject.parseObject(answer[0]).getJSONObject("data").getIntValue("coins") == 50;
        }, 0);
    }

    @Test
    public void withTheServerStoppedTheScreenShowsItsNetworkErrorAndRetryLoadsOnceItIsBack() throws Exception {
        actAs("user-one");
        // Stopped before the screen is built, so its first load fails and the error view appears.
        server.stop();
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        View error = screen.findViewById(R.id.rl_err_view);
        waitFor(() -> error.isShown(), 0);

        // Restarted on the port it had before, then retry is pressed.
        server.start(server.port());
        screen.findViewById(R.id.click_retry).performClick();

        assertEquals(6, codeShownBy(screen).length());
        LinearLayout levels = screen.findViewById(R.id.invite_friend_award_content);
        waitFor(() -> levels.getChildCount() == 3, 0);
        // The visibility checked is the error view's parent, the container that is hidden once
        // loading succeeds.
        assertEquals(View.GONE, ((View) error.getParent()).getVisibility());
    }

    @Test
    public void feedbackFromTheInviteCodeScreenReachesTheServer() throws Exception {
        actAs("user-one");
        InputInviteCodeActivity screen = Robolectric.buildActivity(InputInviteCodeActivity.class).setup().get();
        screen.findViewById(R.id.input_code_feedback).performClick();
        // The feedback dialog is taken as the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edittext)).setText("邀请码填错了");

        dialog.findViewById(R.id.dialog_feedback_commit).performClick();

        waitFor(() -> server.feedbacks().size() == 1, 0);
        // The server stores the sender's token under tk, which must be the token actAs set.
        assertEquals("user-one", server.feedbacks().get(0).getString("tk"));
        assertEquals("邀请码填错了", server.feedbacks().get(0).getString("content"));
    }
}

package com.robot.main.home;

import com.robot.main.home.models.InviteLevels;

/**
 * Invite screen contract: the presenter receives level data and a short invite code, and the view
 * only shows loading and refreshes.
 */
public class InviteContract {
    interface Presenter extends com.robot.main.abs.ActivityView<View2> {

        void onRefresh();

        void onShareClick();

        void onLevelsLoaded(InviteLevels data);

        void onInviteCode(String shortcode);

        void onRetry();
    }

    interface View2 extends com.robot.main.abs.Presenter {
        void showLoading();

        void onRefresh();
    }
}

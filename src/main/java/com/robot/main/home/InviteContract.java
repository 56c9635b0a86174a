package com.robot.main.home;

import com.robot.main.home.models.InviteLevels;

/**
 * Invite screen contract: the view receives level data and a short invite code, and the presenter
 * reloads the code or the levels.
 */
public class InviteContract {
    interface View extends com.robot.main.abs.ActivityView<Presenter> {

        void showNetworkError();

        void onShareClick();

        void onLevelsLoaded(InviteLevels data);

        void onInviteCode(String shortcode);

        void onRetry();
    }

    interface Presenter extends com.robot.main.abs.Presenter {
        void reloadInviteCode();

        void reloadInviteLevels();
    }
}

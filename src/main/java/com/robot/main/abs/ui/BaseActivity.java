package com.robot.main.abs.ui;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.robot.main.abs.Presenter;

/**
 * Activity的公共类: the counterpart of BaseFragment. It answers the ActivityView calls (getContext,
 * attach) for the subclasses that are views.
 */
public class BaseActivity<T extends Presenter> extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /** The activity the view is attached to: this one. */
    public Activity attach() {
        return this;
    }

    /** Shows the fragment in the container, in place of the one there. */
    public void showFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}

/*
 * Fragment base that holds a presenter given from outside: render stores it and detach returns it,
 * without calling the Presenter's attach or detach. Closing is handed to the host activity.
 */
package com.robot.main.abs.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.robot.main.abs.Presenter;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Fragment的公共类
 */
public class BaseFragment<T extends Presenter> extends Fragment
{

	/**
	 * 业务组件，对应Activity中的presenter
	 */
	protected T presenter;

	/**
	 * 返回当前的Presenter
	 */
	public T detach()
	{
		return presenter;
	}

	public void render(T presenter)
	{
		this.presenter = presenter;
	}

	protected AndroidDeferredManager getDeferredManager()
	{
		// Hands out the one deferred manager shared through UiUtils.
		return UiUtils.getDeferredManager();
	}

	/**
	 * 关闭当前Activity
	 */
	public void finishActivity()
	{
		Activity activity = getActivity();
		// getActivity() returns null while the fragment is not attached, and then close does
		// nothing.
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 关闭当前Activity，基类可提供的方法
	 */
	public void close()
	{
		finishActivity();
	}
}

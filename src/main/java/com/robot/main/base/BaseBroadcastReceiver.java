package com.robot.main.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Base broadcast receiver.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Register this broadcast receiver to your context
	 * 
	 * @param context
	 *            the broadcast context
	 */
	public void register(Context context) {
		// Registers without a permission, unlike registerAllActions, so any sender can reach this
		// receiver.
		context.registerReceiver(this, getIntentFilter());
	}

	/**
	 * Unregister this broadcast receiver from your context
	 * 
	 * @param context
	 *            the broadcast context
	 */
	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	/**
	 * Register all broadcast actions to this receiver
	 */
	public void registerAllActions() {
		// Each action gets its own single-action filter in the permission-guarded manager.
		// Categories and data in the filter are not carried over.
		IntentFilter filter = getIntentFilter();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance();
		int length = filter.countActions();

		for (int i = 0; i < length; i++) {
			manager.registerReceiver(this, filter.getAction(i));
		}
	}

	/**
	 * Unregister all actions from broadcast receiver
	 */
	public void unregisterAll() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance();
		// Removes every registration of this receiver at once. Errors are swallowed by the
		// manager.
		manager.unregisterReceiver(this);
	}

	/**
	 * Create and return an intent filter with all registered actions.
	 * 
	 * @return intent filter for registering actions
	 */
	protected abstract IntentFilter getIntentFilter();
}

package com.robot.main.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.robot.main.BaseApplication;

/**
 * Sends and receives broadcasts guarded by the app's own broadcast permission.
 */
public class LocalBroadcastManager {

    public static final String PERMISSION = "robot.inland.broadcast.LocalBroadcastPermission";
	private static LocalBroadcastManager instance;
	private Context context;
	private String permissionName;

	/**
	 * Built on first use from the application context, so it is not tied to any Activity.
	 */
	public static LocalBroadcastManager getInstance() {
		if (instance == null) {
			instance = new LocalBroadcastManager(BaseApplication.getInstance());
		}
		return instance;
	}

	private LocalBroadcastManager(Context paramContext) {
		this.context = paramContext;
		this.permissionName = PERMISSION;
		// Throws SecurityException when the app does not hold the permission, so getInstance fails
		// before any broadcast can be sent.
		paramContext.enforceCallingOrSelfPermission(permissionName,
            "Please declare permission in AndroidManifest.xml");
	}

	/**
	 * Broadcast the given intent to receivers holding the permission.
	 * 
	 * @param paramIntent The Intent to broadcast;
	 * @return  is always true.
	 */
	public boolean sendBroadcast(Intent paramIntent) {
		// Only receivers granted the permission get this intent.
		this.context.sendBroadcast(paramIntent, this.permissionName);
		return true;
	}

	/**
	 * Register a receiver for broadcasts of the given action sent with the permission.
	 *
	 * @param paramBroadcastReceiver The BroadcastReceiver to handle the broadcast.
	 * @param paramAction The action to be received.
	 * @return The sticky intent, if any.
	 */
	public Intent registerReceiver(BroadcastReceiver paramBroadcastReceiver, String paramAction) {
		return registerReceiver(paramBroadcastReceiver, new IntentFilter(paramAction));
	}

	/**
	 * Register a receiver for broadcasts that match the given IntentFilter and are sent with the permission.
	 *
	 * @param paramBroadcastReceiver The BroadcastReceiver to handle the broadcast.
	 * @param paramIntentFilter Selects the Intent broadcasts to be received.
	 * @return The sticky intent, if any.
	 */
	public Intent registerReceiver(BroadcastReceiver paramBroadcastReceiver, IntentFilter paramIntentFilter) {
		// Only senders holding the permission can reach the receiver. A null scheduler means
		// onReceive runs on the main thread.
		return this.context.registerReceiver(paramBroadcastReceiver, paramIntentFilter, this.permissionName, null);
	}

	/**
	 * Unregister a previously registered BroadcastReceiver.
	 *
	 * @param paramBroadcastReceiver The BroadcastReceiver to unregister.
	 */
	public void unregisterReceiver(BroadcastReceiver paramBroadcastReceiver) {
		try {
			// Errors, such as unregistering a receiver that was never registered, are printed and
			// ignored.
			this.context.unregisterReceiver(paramBroadcastReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getPermissionName() {
		return permissionName;
	}
	
	
}

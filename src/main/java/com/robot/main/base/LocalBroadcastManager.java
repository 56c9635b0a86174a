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

	private LocalBroadcastManager(Context context) {
		this.context = context;
		this.permissionName = PERMISSION;
		// Throws SecurityException when the app does not hold the permission, so getInstance fails
		// before any broadcast can be sent.
		context.enforceCallingOrSelfPermission(permissionName,
            "Please declare permission in AndroidManifest.xml");
	}

	/**
	 * Broadcast the given intent to receivers holding the permission.
	 * 
	 * @param intent The Intent to broadcast;
	 * @return  is always true.
	 */
	public boolean sendBroadcast(Intent intent) {
		// Only receivers granted the permission get this intent.
		this.context.sendBroadcast(intent, this.permissionName);
		return true;
	}

	/**
	 * Register a receiver for broadcasts of the given action sent with the permission.
	 *
	 * @param receiver The BroadcastReceiver to handle the broadcast.
	 * @param action The action to be received.
	 * @return The sticky intent, if any.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, String action) {
		return registerReceiver(receiver, new IntentFilter(action));
	}

	/**
	 * Register a receiver for broadcasts that match the given IntentFilter and are sent with the permission.
	 *
	 * @param receiver The BroadcastReceiver to handle the broadcast.
	 * @param filter Selects the Intent broadcasts to be received.
	 * @return The sticky intent, if any.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Only senders holding the permission can reach the receiver. A null scheduler means
		// onReceive runs on the main thread.
		return this.context.registerReceiver(receiver, filter, this.permissionName, null);
	}

	/**
	 * Unregister a previously registered BroadcastReceiver.
	 *
	 * @param receiver The BroadcastReceiver to unregister.
	 */
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			// Errors, such as unregistering a receiver that was never registered, are printed and
			// ignored.
			this.context.unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getPermissionName() {
		return permissionName;
	}
	
	
}

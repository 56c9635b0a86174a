/*
 * Serves a per-user store of StoConfig entries, each a string value plus an enabled flag, over the
 * RobStorageService binder interface. systemReady builds the single instance and loads saved data
 * through ConfigPersister; getInstance returns null until then. Every call first checks the user
 * id with UserManagerService, then works on the shared SparseArray under its lock, and writes save
 * the whole store before releasing it.
 */
package com.garritix.main.li.server.settings;

import android.os.RemoteException;
import android.util.SparseArray;

import com.garritix.main.location.interfaces.RobStorageService;
import com.garritix.main.li.server.robservice.pm.UserManagerService;

import java.util.HashMap;

/**
 * Per-user key/value configuration store, persisted through {@link ConfigPersister}.
 */
public class ConfigService extends RobStorageService.Stub {

	private static ConfigService instance;
	private final ConfigPersister persister;
	/** [userId, [key, config]] */
	private final SparseArray<HashMap<String, StoConfig>> userConfigs;

	private ConfigService() {
		// userConfigs must be assigned before load(), because the persister's readData fills it
		// through getUserConfigs.
		userConfigs = new SparseArray<>();
		persister = new ConfigPersister(this);
		persister.load();
	}

	/**
	 * A new instance, read from the file, when the engine server starts.
	 */
	public static synchronized void systemReady() {
		instance = new ConfigService();
	}

	public static ConfigService getInstance() {
		return instance;
	}

	/* package */
	SparseArray<HashMap<String, StoConfig>> getUserConfigs() {
		return userConfigs;
	}

	@Override
	public void putString(String key, int userId, String value)
			throws RemoteException {
		checkUserId(userId);
		synchronized (userConfigs) {
			StoConfig conf = getOrCreateConfig(key, userId);
			conf.value = value;
			persister.save();
		}
	}

	/**
	 * Callers hold the userConfigs lock. A missing user map or key is created on demand, starting
	 * enabled with a null value; reads create entries too, unsaved until a later put.
	 */
	private StoConfig getOrCreateConfig(String key, int userId) {
		HashMap<String, StoConfig> configs = userConfigs.get(userId);
		if (null == configs) {
			configs = new HashMap<>();
			userConfigs.put(userId, configs);
		}
		StoConfig conf = configs.get(key);
		if (null == conf) {
			conf = new StoConfig();
			conf.enabled = true;
			configs.put(key, conf);
		}
		return conf;
	}

	@Override
	public String getString(String key, int userId) throws RemoteException {
		checkUserId(userId);
		synchronized (userConfigs) {
			StoConfig conf = getOrCreateConfig(key, userId);
			return conf.value;
		}
	}

	@Override
	public void putBoolean(String key, int userId, boolean value)
			throws RemoteException {
		checkUserId(userId);
		synchronized (userConfigs) {
			StoConfig conf = getOrCreateConfig(key, userId);
			conf.enabled = value;
			persister.save();
		}
	}

	@Override
	public boolean containsKey(String key, int userId) throws RemoteException {
		checkUserId(userId);
		synchronized (userConfigs) {
			// Returns the enabled flag rather than testing presence, and a key never written is
			// created here with enabled true.
			StoConfig conf = getOrCreateConfig(key, userId);
			return conf.enabled;
		}
	}

	private void checkUserId(int userId) {
		UserManagerService userManager = UserManagerService.get();
		if (!userManager.exists(userId)) {
			throw new IllegalStateException("Invalid userId " + userId);
		}
	}
}

/*
 * Saves and loads the config service's per-user map as a Parcel. The header is the three-char
 * magic array, accepted only on an exact match; the body is a user count followed by pairs of user
 * id and key-to-StoConfig map. readData writes into the service's live SparseArray, so that array
 * must exist before loading.
 */
package com.garritix.main.li.server.settings;

import android.os.Parcel;
import android.util.SparseArray;

import com.garritix.main.li.helper.ParcelPersister;
import com.garritix.main.li.os.AppPaths;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class ConfigPersister extends ParcelPersister {

	private static final int FORMAT_VERSION = 1;
	private static final char[] MAGIC_HEADER = {'v', 's', 'a'};

	private final ConfigService service;

	ConfigPersister(ConfigService service) {
		super(AppPaths.getConfigFile());
		this.service = service;
	}

	@Override
	public boolean upgrade(int fromVersion, int toVersion) {
		return false;
	}

	@Override
	public int getVersion() {
		return FORMAT_VERSION;
	}

	@Override
	public void writeHeader(Parcel p) {
		p.writeCharArray(MAGIC_HEADER);
	}

	@Override
	public boolean checkHeader(Parcel p) {
		char[] magic = p.createCharArray();
		return Arrays.equals(magic, MAGIC_HEADER);
	}

	@Override
	public void writeData(Parcel p) {
		SparseArray<HashMap<String, StoConfig>> userConfigs = service.getUserConfigs();
		int size = userConfigs.size();
		p.writeInt(size);
		// Walks indices from size-1 down to 0; the order doesn't matter because readData keys each
		// map by its stored user id.
		while (size-- > 0) {
			int userId = userConfigs.keyAt(size);
			Map<String, StoConfig> config = userConfigs.valueAt(size);
			p.writeInt(userId);
			p.writeMap(config);
		}
	}

	@Override
	public void readData(Parcel p) {
		SparseArray<HashMap<String, StoConfig>> userConfigs = service.getUserConfigs();
		int size = p.readInt();
		while (size-- > 0) {
			int userId = p.readInt();
			// The StoConfig class loader lets the parcel rebuild the map's Parcelable values.
			HashMap<String, StoConfig> config = p.readHashMap(StoConfig.class.getClassLoader());
			userConfigs.put(userId, config);
		}
	}

	@Override
	public void onDataInvalid() {
	}
}

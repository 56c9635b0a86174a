/*
 * Base for keyed remote-config handlers. execute requests data for dataKey, saves each arriving
 * key's text in the shared "data_callback" preferences, parses data for its own key on a worker
 * thread, and passes the transformed result to CmsRegistry on the main thread. getResult reads
 * those preferences at once and falls back to fallbackData. setCallback delivers either the
 * loadMemory result on the main thread or getResult on a worker thread. An empty dataKey or a true
 * shouldSkip() makes all three do nothing or return null.
 */
package com.robot.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.robot.main.BaseApplication;
import com.robot.main.util.LogUtils;

/**
 * CMS数据管理基类：按key拉取云端数据，缓存到本地并交给子类解析
 */
public abstract class CmsManager implements CmsRequest
{

	private static final String PREF_NAME = "data_callback";
	private static final String TAG = "CmsManager";
	/**
	 * Static and reassigned by every constructor to the same file, so all managers share it; at
	 * least one manager must be built before readLocal is used.
	 */
	public static SharedPreferences prefs;
	protected String dataKey;
	protected boolean enabled;

	public CmsManager(String dataKey)
	{
		this.dataKey = dataKey;
		this.enabled = true;
		prefs = BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public CmsManager(String dataKey, boolean enabled)
	{
		this.dataKey = dataKey;
		this.enabled = enabled;
		prefs = BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	protected String fallbackData()
	{
		// Base returns null, so empty network or stored data ends with nothing parsed unless a
		// subclass supplies defaults.
		LogUtils.error(TAG, "from default " + toString());
		return null;
	}

	@Override
	public void execute()
	{
		if (TextUtils.isEmpty(this.dataKey)) {
			return;
		}
		if (shouldSkip()) {
			return;
		}
		dgb.config.AuthTokenProvider.requestData(this.dataKey, new dgb.config.AuthTokenProvider.CmsDataListener()
		{
			@Override
			public void onDataArrive(final String key, String data)
			{
				LogUtils.error(TAG, "cmsBase onDataArrive is " + key);
				// Data is saved under whatever key arrives, before the match check below, so data
				// for other keys is also cached here.
				CmsManager.prefs.edit().putString(key, data).apply();
				if (CmsManager.this.dataKey.equals(key)) {
					if (TextUtils.isEmpty(data)) {
						data = CmsManager.this.fallbackData();
					}
					if (!TextUtils.isEmpty(data)) {
						LogUtils.error(TAG, "from net " + toString() + "|" + data);
						final String dataToParse = data;
						// Parsing runs off the main thread; the registry is notified back on the
						// main thread, so listeners may update the UI.
						AppExecutor.getInstance().runOnWorker(new Runnable()
						{
							@Override
							public void run()
							{
								final CmsResult result = CmsManager.this.parse(dataToParse, false);
								AppExecutor.getInstance().runOnMain(new Runnable()
								{
									@Override
									public void run()
									{
										// The result goes through transform before listeners see
										// it; every parser in these files returns null, so they
										// receive null unless transform supplies a value.
										CmsRegistry.getInstance().notifyDataArrive(CmsManager.this.dataKey, CmsManager.this.transform(result));
									}
								});
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void setCallback(final CmsResultCallback callback)
	{
		if (TextUtils.isEmpty(this.dataKey)) {
			return;
		}
		if (shouldSkip()) {
			return;
		}
		final CmsResult memory = loadMemory();
		if (memory != null) {
			LogUtils.error(TAG, "from memory " + toString());
			AppExecutor.getInstance().runOnMain(new Runnable()
			{
				@Override
				public void run()
				{
					if (callback != null) {
						callback.onResult(memory);
					}
				}
			});
			return;
		}
		// On this path the callback runs on the worker thread, unlike the memory path above, so
		// callers must post UI work themselves.
		AppExecutor.getInstance().runOnWorker(new Runnable()
		{
			@Override
			public void run()
			{
				CmsResult result = CmsManager.this.getResult();
				if (callback != null) {
					callback.onResult(result);
				}
			}
		});
	}

	@Override
	public CmsResult getResult()
	{
		if (TextUtils.isEmpty(this.dataKey)) {
			return null;
		}
		if (shouldSkip()) {
			return null;
		}
		CmsResult memory = loadMemory();
		if (memory != null) {
			return memory;
		}
		String result = readLocal(this.dataKey);
		if (TextUtils.isEmpty(result)) {
			result = fallbackData();
		}
		if (!TextUtils.isEmpty(result)) {
			// Stored data is parsed with cache set to true, while network data uses false.
			return transform(parse(result, true));
		}
		return null;
	}

	public String readLocal(String key)
	{
		// A missing key returns null, so getResult falls back to fallbackData and then null.
		return prefs.getString(key, null);
	}

	protected CmsResult loadMemory()
	{
		// Base has no memory cache, so every lookup goes to the stored preferences.
		return null;
	}

	protected abstract CmsResult parse(String data, boolean cache);

	protected boolean shouldSkip()
	{
		return false;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	protected void handleError(Exception exc)
	{
		exc.printStackTrace();
	}

	protected CmsResult transform(CmsResult result)
	{
		return result;
	}

	public void release()
	{
	}
}

/*
 * Wraps one app-private SharedPreferences file chosen by name and picks the typed setter or getter
 * from the runtime class of the value passed. The constructor opens the file and one editor that
 * every write reuses; each write commits at once, so no edit is left pending between calls.
 */
package com.robot.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * 使用指定的sharedpreference文件
	 * 
	 * @param name
	 *            sharedpreference文件名
	 */
	public PreferenceStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 通过存放的数据自动判断数据类型
	 */
	public void putValue(String prefsKey, Object value) {

		if (value instanceof String) {
			editor.putString(prefsKey, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(prefsKey, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(prefsKey, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(prefsKey, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(prefsKey, (Long) value);
		} else {
			// Any other type is stored as its toString text, so it must be read back with a String
			// default; a null value throws NullPointerException here.
			editor.putString(prefsKey, value.toString());
		}
		editor.commit();
	}

	/**
	 * 通过默认值的类型自动判断用什么方式来获取数据
	 */
	public Object getValue(String prefsKey, Object defValue) {
		Object ret = null;
		// The class of the default picks the getter: getValue(k, 5) reads an int and returns an
		// Integer.
		if (defValue instanceof String) {
			ret = prefs.getString(prefsKey, (String) defValue);
		} else if (defValue instanceof Integer) {
			ret = prefs.getInt(prefsKey, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			ret = prefs.getBoolean(prefsKey, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			ret = prefs.getFloat(prefsKey, (Float) defValue);
		} else if (defValue instanceof Long) {
			ret = prefs.getLong(prefsKey, (Long) defValue);
		}

		else {

			// A null default, or one of another type such as a Double, reads the entry as a string
			// with a null fallback, so that default is never returned.
			ret = prefs.getString(prefsKey, null);
		}
		return ret;
	}

	/**
	 * 删除某个key-value
	 */
	public void remove(String prefsKey) {
		editor.remove(prefsKey);
		editor.commit();
	}

	/**
	 * 清楚整个sharedpreference文件下所有的内容
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

	/**
	 * sharedpreference文件下共包含key的存档
	 */
	public Boolean contains(String prefsKey) {
		return prefs.contains(prefsKey);
	}

	/**
	 * 获取sharedpreference文件下所有pair
	 */
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}
}

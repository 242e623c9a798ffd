/*
 * Wraps the private SharedPreferences file "UserStore" with one editor made at construction:
 * putString only stages a value, and getString sees nothing new until commit returns true.
 */
package com.pellelin.app100000914;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的键值数据, 重启后仍然有效.
 */
public class UserStore {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public UserStore(Context context) {
		preferences = context.getSharedPreferences("UserStore", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public boolean commit() {
		return editor.commit();
	}
}

/*
 * Keeps a list of saved user names and passwords in a static JSON object, most recently saved
 * first, persisted as hex from DesCipher in a shared string. init loads it; saveUser and
 * removeUser edit the live array from getItemArray and then write the whole object back, while
 * getUsers only reads and creates nothing.
 */
package com.tellelix.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.util.DesCipher;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserCache {
	private static JSONObject store;

	/**
	 * Creates the store and its allItems array when missing and returns the array held inside the
	 * store, so edits to it change what saveCache writes.
	 */
	private static JSONArray getItemArray() throws JSONException {
		if (null == store)
			store = new JSONObject();
		JSONArray allArray;
		if (store.has("allItems")) {
			allArray = store.getJSONArray("allItems");
		} else {
			allArray = new JSONArray();
			store.put("allItems", allArray);
		}
		return allArray;
	}

	public static void init(Context context) {
		loadCache(context);
	}

	public static void removeUser(String userName) {
		try {
			JSONArray array = getItemArray();
			removeByName(array, userName);
			saveCache();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void saveUser(final String userName, final String password) {
		MidLog.d("saveUserCache:" + userName);
		try {
			JSONObject item = new JSONObject();
			item.put("name", userName);
			item.put("password", password);
			JSONArray array = getItemArray();
			// Removing any earlier entry first keeps one entry per name; saving b into [a, b]
			// gives [a] and then [b, a].
			removeByName(array, userName);
			insertFirst(array, item);
			saveCache();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void removeByName(JSONArray array, String userName)
			throws JSONException {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject item = array.getJSONObject(i);
			if (!item.has("name"))
				continue;
			String name = item.getString("name");
			// Only the first match is removed; breaking right after remove avoids reading past the
			// shifted end.
			if (userName.equals(name)) {
				array.remove(i);
				break;
			}
		}
	}

	private static void insertFirst(JSONArray array, JSONObject item)
			throws JSONException {
		int length = array.length();
		if (length < 1) {
			array.put(item);
			return;
		}
		// Shifts every element one place right: inserting x into [a, b] writes x at 0 and a at 1,
		// then appends b, giving [x, a, b].
		Object prev = item;
		for (int i = 0; i < length; i++) {
			Object value = array.get(i);
			array.put(i, prev);
			prev = value;
		}
		array.put(prev);
	}

	public static Map<String, String> getUsers() {
		// LinkedHashMap keeps the array's order; a repeated name keeps its first position but
		// takes the later password.
		Map<String, String> users = new LinkedHashMap<String, String>();
		if (null == store)
			return users;
		try {
			if (!store.has("allItems"))
				return users;
			JSONArray array = store.getJSONArray("allItems");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = array.getJSONObject(i);
				if (null == item)
					continue;
				if (!item.has("name") || !item.has("password"))
					continue;
				String name = item.getString("name");
				String password = item.getString("password");
				users.put(name, password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	private static void loadCache(Context context) {
		try {
			String value = MidCache.getSharedString("mid_user_cache_info");
			// With no saved value, or on a decrypt or parse error, store stays as it was, which is
			// null after a fresh start.
			if (!TextUtils.isEmpty(value)) {
				String json = new DesCipher().decryptHex(value);
				store = new JSONObject(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveCache() {
		if (store == null)
			return;
		try {
			String json = store.toString();
			String crypto = new DesCipher().encryptToHex(json);
			MidCache.putSharedString("mid_user_cache_info", crypto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

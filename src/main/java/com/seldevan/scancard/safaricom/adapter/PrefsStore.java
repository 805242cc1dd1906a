/*
 * Wraps the default SharedPreferences with typed reads that fall back to fixed defaults (false,
 * -1, empty string) and with writes that each save one key. Lists are turned into JSON with Gson
 * and kept under the single key KEY_LIST_ITEM. readListItems parses that JSON as ListItem objects
 * whatever element type writeList was given. Most writers use apply; writeListItems uses commit.
 */
package com.seldevan.scancard.safaricom.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PrefsStore {

  Context context;
  SharedPreferences preferences;
  public static String KEY_LIST_ITEM="listItemTool";
  public static String KEY_LENGTH_OF_NUMBER="LENGTH_OF_NUMBER";

  public PrefsStore(Context context) {
    this.context = context;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }


  public boolean readBoolean(String key) {
    return preferences.getBoolean(key, false);
  }

  public boolean readBooleanOrDefault(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public int readInt(String key) {
    // -1 marks a missing int; SettingsAdapter's length picker treats it like any unrecognised
    // length.
    return preferences.getInt(key, -1);
  }

  public String readString(String key) {
    return preferences.getString(key, "");
  }


  public List<ListItem> readListItems() {
    Gson gson = new Gson();
    // With no stored JSON, getString returns null and Gson returns null for it, so callers get
    // null rather than an empty list.
    return gson.fromJson(preferences.getString(KEY_LIST_ITEM, null),
            new TypeToken<List<ListItem>>() {
            }.getType());
  }



  public void writeBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public void writeInt(String key, int value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public <T> void writeList(List<T> list) {
    Gson gson = new Gson();
    String json = gson.toJson(list);
    writeListItems(json);
  }

  public void writeListItems(String json) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_LIST_ITEM, json);
    // commit writes synchronously and returns the outcome, whereas the other writers use apply,
    // which saves in the background.
    editor.commit();
  }

  public void writeString(String key, String value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.apply();
  }


}

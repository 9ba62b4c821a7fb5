package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Small key-value store over the app's default SharedPreferences.
 * Lists of strings are kept as one JSON array text, so items may hold any character (commas,
 * quotes, line breaks) and a null item comes back as null; a missing or unreadable key reads as
 * an empty list.
 */
class TinyDB(context: Context) {

    /**
     * The application context, so no activity is held by the store.
     */
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext ?: context)

    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply() writes asynchronously: a read right after sees the new value, but it may not be
        // on disk yet.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getFloat(key: String, defaultValue: Float): Float = preferences.getFloat(key, defaultValue)

    fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun getListString(key: String): ArrayList<String> {
        val list = ArrayList<String?>()
        val stored = preferences.getString(key, null)
        if (stored != null) {
            try {
                val array = JSONArray(stored)
                for (i in 0 until array.length()) {
                    // A null item is kept as null, not turned into a string; other values come
                    // back as their string form.
                    list.add(if (array.isNull(i)) null else array.getString(i))
                }
            } catch (e: JSONException) {
                // Unreadable JSON drops any items already read, so the result is all or nothing.
                list.clear()
            }
        }
        // The list can hold nulls although typed ArrayList<String>, so callers must check items.
        return list as ArrayList<String>
    }

    fun putListString(key: String, list: List<String?>) {
        val array = JSONArray()
        for (item in list) {
            // Stored as JSON null, which getListString turns back into null.
            array.put(item ?: JSONObject.NULL)
        }
        preferences.edit().putString(key, array.toString()).apply()
    }
}

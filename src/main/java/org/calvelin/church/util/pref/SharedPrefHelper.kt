/*
 * Typed getters and setters over a SharedPreferences instance that must be assigned to prefs
 * before any call, otherwise each method throws a NullPointerException. Getters return the stored
 * value, or the default when the key is missing. Each setter writes one key per edit.
 */
package org.calvelin.church.util.pref

import android.content.SharedPreferences

open class SharedPrefHelper {

    var prefs: SharedPreferences? = null

    fun getSharedPreferences(key: String, defaultVal: Boolean): Boolean {
        return prefs!!.getBoolean(key, defaultVal)
    }

    fun getSharedPreferences(key: String, defaultVal: String): String {
        return prefs!!.getString(key, defaultVal)!!
    }

    fun getSharedPreferences(key: String, defaultVal: Int): Int {
        return prefs!!.getInt(key, defaultVal)
    }

    fun setSharedPreferences(key: String, value: Boolean) {
        val editor = prefs!!.edit()
        editor.putBoolean(key, value)
        // commit writes synchronously before returning, and its boolean success result is
        // discarded here.
        editor.commit()
    }

    fun setSharedPreferences(key: String, value: Int) {
        val editor = prefs!!.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun setSharedPreferences(key: String, value: String) {
        val editor = prefs!!.edit()
        editor.putString(key, value)
        editor.commit()
    }

}

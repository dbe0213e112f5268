/*
 * Lazily created app-wide singleton that reads and writes the church code, weekly index and intro
 * image in the private preference file named by PREFERENCE_NAME. getInstance builds the instance
 * once and binds prefs to that file. The properties therefore work only after getInstance has been
 * called, and later calls ignore the context they are given.
 */
package org.calvelin.church.util.pref

import android.content.Context

class SharedPreferences : SharedPrefHelper() {

    // CHURCHCODE
    val churchCode get() = getSharedPreferences(CHURCHCODE, "")
    /**
     * churchCode and introImage read back as an empty string, and weeklyIdx as 0, until they are
     * set.
     */
    fun setChurchCode(value: String) = setSharedPreferences(CHURCHCODE, value)

    // WEEKLYIDX
    val weeklyIdx get() = getSharedPreferences(WEEKLYIDX, 0)
    fun setWeeklyIdx(value: Int) = setSharedPreferences(WEEKLYIDX, value)

    // INTROIMAGE
    val introImage get() = getSharedPreferences(INTROIMAGE, "")
    fun setIntroImage(value: String) = setSharedPreferences(INTROIMAGE, value)

    companion object {

        private var instance: SharedPreferences? = null

        val PREFERENCE_NAME = "org.calvelin.church"
        val PREFERENCE_CODE = "PREFERENCE_CODE"
        val CHURCHCODE = "CHURCHCODE"
        val WEEKLYIDX = "WEEKLYIDX"
        val INTROIMAGE = "INTROIMAGE"

        fun getInstance(context: Context): SharedPreferences {
            if (instance == null) {
                instance = SharedPreferences()
                // MODE_PRIVATE makes the file accessible only to this app.
                instance?.prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
            }
            return instance!!
        }

    }

}

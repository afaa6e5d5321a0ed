/*
 * Wraps the default SharedPreferences in a lazily created shared instance, with typed put and get
 * helpers for booleans, ints and floats.
 */
package equalizer.bassbooster.soundbooster.data.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PreferenceHelper(context: Context) {

    companion object {
        var instance: PreferenceHelper? = null
        fun getInstance(context: Context): PreferenceHelper {
            // Built from the application context, so the cached instance does not keep an activity
            // alive.
            return instance ?: PreferenceHelper(context.applicationContext).also {
                instance = it
            }
        }
    }

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun putBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        // apply saves in the background, but the getters see the new value immediately.
        editor.apply()
    }

    fun putInt(key: String, value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putFloat(key: String, value: Float) {
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    /**
     * defaultValue is returned when the key is absent; a key stored under another type makes the
     * read throw.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }
}

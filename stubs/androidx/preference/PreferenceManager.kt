// Stand-in for AndroidX's PreferenceManager (not served here): the framework's android.preference one.
package androidx.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Only this method exists here; AndroidX's PreferenceManager is a class with many more members.
 */
object PreferenceManager {
    fun getDefaultSharedPreferences(context: Context): SharedPreferences =
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)
}

/*
 * Builds its whole screen from the credentials XML resource in onCreate and has no other logic, so
 * the fields and their keys are defined in that resource.
 */
package net.dordevo.gate

import android.os.Bundle
import android.preference.PreferenceActivity

/**
 * Stores the username and password in the default shared preferences under the keys "username"
 * and "password", where MainActivity and LogActivity read them.
 */
class CredentialsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.credentials)
    }
}

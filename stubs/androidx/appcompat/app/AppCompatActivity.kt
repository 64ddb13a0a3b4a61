// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): the framework's Activity.
package androidx.appcompat.app

import android.app.Activity
import androidx.appcompat.widget.Toolbar

/**
 * Extends Activity directly, unlike AndroidX, whose AppCompatActivity extends FragmentActivity.
 */
open class AppCompatActivity : Activity() {
    fun setSupportActionBar(toolbar: Toolbar?) = setActionBar(toolbar)
}

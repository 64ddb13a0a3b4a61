// Stand-in for AndroidX AppCompat's Toolbar (not served here): the framework's android.widget.Toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Subclasses the framework Toolbar, unlike AndroidX's, which extends ViewGroup; only the
 * two-argument constructor exists.
 */
class Toolbar(context: Context, attrs: AttributeSet?) : android.widget.Toolbar(context, attrs)

/*
 * Base class for the Robolectric tests. Before each test it starts a GateServer on the port of the
 * server_url string and stores an ordinary user's credentials in the default shared preferences,
 * and after each test it stops the server. Subclasses start MainActivity, pick toolbar menu items
 * and launch the activity each item starts. They then compare server log records, icon colour
 * filters and toast texts. The app's requests finish on other threads, so every check goes through
 * await, which idles the main looper and polls until the value matches or about five seconds pass.
 */
package net.dordevo.gate

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.Toolbar
import androidx.preference.PreferenceManager
import gateserver.GateServer
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app as it starts itself, against the stand-in gate server on the server_url port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val admin = "<ADMIN_PASSWORD>"
    lateinit var server: GateServer

    @Before
    fun startServer() {
        // URI.port is -1 when the URL names no port, so server_url must carry an explicit port for
        // the server to bind.
        server = GateServer(URI(app.getString(R.string.server_url)).port,
            mapOf("jana" to "heslo1", "petr" to "heslo2", "gateadmin" to admin), espOnline = true)
        // Every test starts as an ordinary user. Tests that need the admin call signIn again
        // before startMain.
        signIn("jana", "heslo1")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * commit writes synchronously, so an activity started on the next line already reads the new
     * values.
     */
    fun signIn(user: String, password: String) = PreferenceManager.getDefaultSharedPreferences(app)
        .edit().putString("username", user).putString("password", password).commit()

    /**
     * setup drives the activity through create, start and resume, so its launch-time status checks
     * are already under way when this returns.
     */
    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun menu(main: MainActivity) = main.findViewById<Toolbar>(R.id.main_toolbar).menu

    /** Selects the menu item and returns the intent of the activity that it starts. */
    fun select(main: MainActivity, item: Int) = menu(main).performIdentifierAction(item, 0)
        .let { shadowOf(main).nextStartedActivity }

    /**
     * The reified type names the activity without a Class argument. It is built from the intent
     * the menu item started, so it is launched as the app itself would launch it.
     */
    inline fun <reified A : Activity> start(main: MainActivity, item: Int): A =
        Robolectric.buildActivity(A::class.java, select(main, item)).setup().get()

    /**
     * Tests compare this with a view's colorFilter by equality, so the app must tint with the same
     * colour and MULTIPLY mode.
     */
    fun tint(color: Int) = PorterDuffColorFilter(app.getColor(color), PorterDuff.Mode.MULTIPLY)

    /** The app's requests run in the background: idles the main looper until [actual] is [expected]. */
    fun await(expected: Any?, actual: () -> Any?) {
        // 250 rounds with a 20 ms sleep bound the wait to roughly five seconds.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (actual() == expected) return
            Thread.sleep(20)
        }
        // On timeout this fails with the expected value beside the last one read.
        assertEquals(expected, actual())
    }

    fun awaitToast(text: String) = await(text) { ShadowToast.getTextOfLatestToast() }

    fun click(view: View, toast: String) {
        // Clearing the last toast stops an identical toast from an earlier click from satisfying
        // the wait.
        ShadowToast.reset()
        view.performClick()
        awaitToast(toast)
    }
}

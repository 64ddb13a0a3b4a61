/*
 * Tests the log screen. Only the admin account sees the log menu item. The log lists earlier
 * presses with an action label, a user, a time and a status tint. A rejected log request ends in
 * an error toast. Presses are made through the main screen against the test server, whose own log
 * records supply the expected times.
 */
package net.dordevo.gate

import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LogActivityTest : AppTest() {

    @Test
    fun logMenuItemIsForTheAdminAlone() {
        // The base setup signed in an ordinary user, so the item is hidden.
        assertFalse(menu(startMain()).findItem(R.id.action_log).isVisible)
        signIn("gateadmin", admin)
        val main = startMain()
        assertTrue(menu(main).findItem(R.id.action_log).isVisible)
        assertEquals(LogActivity::class.java.name, select(main, R.id.action_log).component?.className)
    }

    @Test
    fun logListsEarlierPresses() {
        signIn("gateadmin", admin)
        val main = startMain()
        click(main.findViewById(R.id.button1), "Tlačítko Auto aktivováno!")
        click(main.findViewById(R.id.button2), "Tlačítko Skútr aktivováno!")
        // The server still records a press while the ESP is offline, with status ESP OFFLINE and a
        // 503 answer, so the third row exists and takes the failure tint.
        server.espOnline = false
        click(main.findViewById(R.id.button2), "Chyba: Nelze aktivovat. Server error. 503 Service Unavailable")
        val log = start<LogActivity>(main, R.id.action_log)
        awaitToast("Log nahrán!")
        val list = log.findViewById<ListView>(R.id.log_list_view)
        // Each row is inflated through the adapter itself rather than read from the list's
        // laid-out children.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        fun texts(id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("AUTO", "SKÚTR", "SKÚTR"), texts(R.id.log_record_action))
        assertEquals(List(3) { "gateadmin" }, texts(R.id.log_record_user))
        // Times are matched against the server's own strings, so the app must show them unchanged.
        assertEquals(server.log.map { it["time"] }, texts(R.id.log_record_time))
        val blue = tint(R.color.dordevo_blue)
        assertEquals(listOf(blue, blue, tint(R.color.failure)),
            rows.map { it.findViewById<ImageView>(R.id.log_record_status).colorFilter })
    }

    @Test
    fun logErrorAnswerGivesToast() {
        signIn("gateadmin", "spatne")
        // Starts the log screen directly with a wrong admin password; the server answers 401
        // before reading any log.
        Robolectric.buildActivity(LogActivity::class.java).setup()
        awaitToast("Chyba: Nelze nahrát log. Server error. 401 Unauthorized")
    }
}

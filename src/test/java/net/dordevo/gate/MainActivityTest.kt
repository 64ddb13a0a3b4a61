/*
 * Tests the main screen against the test server. On start, silent checks tint both status icons,
 * and the two gate buttons add log records under the stored user. Clicking a status icon repeats
 * its check with a toast, and icon changes must happen on the main thread. The error cases cover
 * wrong credentials, a stopped server and an offline ESP, each checked through toasts, icon tints
 * or the server log.
 */
package net.dordevo.gate

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    @Test
    fun startChecksBothStatusesSilently() {
        val main = startMain()
        // Both icons reaching the success tint while no toast appears shows the launch checks run
        // without toasts.
        await(tint(R.color.success)) { main.findViewById<ImageButton>(R.id.esp_status_button).colorFilter }
        await(tint(R.color.success)) { main.findViewById<ImageButton>(R.id.server_status_button).colorFilter }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gateButtonsReachTheServerLogUnderTheStoredUser() {
        val main = startMain()
        click(main.findViewById(R.id.button1), "Tlačítko Auto aktivováno!")
        click(main.findViewById(R.id.button2), "Tlačítko Skútr aktivováno!")
        // Each record pairs the path segment the button posted with the user sent in its body.
        assertEquals(listOf("button1" to "jana", "button2" to "jana"), server.log.map { it["action"] to it["user"] })
    }

    @Test
    fun statusIconClickChecksAgainWithToast() {
        val main = startMain()
        click(main.findViewById(R.id.esp_status_button), "ESP OK")
        click(main.findViewById(R.id.server_status_button), "Server OK")
    }

    @Test
    fun statusChecksChangeTheIconsOnTheMainThread() {
        // Without hardware rendering, a drawn view changed off the main thread throws.
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        info.flags = info.flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED.inv()
        shadowOf(app.packageManager).addOrUpdateActivity(info)
        val main = startMain()
        // Drawing once marks the views as drawn, so a later icon change made off the main thread
        // would throw during the click below.
        main.window.decorView.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
        click(main.findViewById(R.id.esp_status_button), "ESP OK")
    }

    // Error paths

    @Test
    fun wrongCredentialsGiveTheServerMessage() {
        signIn("jana", "spatne")
        val main = startMain()
        // Each button's error text is pinned exactly, including the different prefix the first
        // button uses.
        click(main.findViewById(R.id.button1), "ERROR: Nelze aktivovat. Server error. 401 Unauthorized")
        click(main.findViewById(R.id.button2), "Chyba: Nelze aktivovat. Server error. 401 Unauthorized")
        click(main.findViewById(R.id.server_status_button), "Chyba: Server. Server error. 401 Unauthorized")
        // The server rejects wrong passwords before any press is recorded, so the log stays empty.
        assertEquals(emptyList<Any>(), server.log)
    }

    @Test
    fun noServerGivesConnectionError() {
        // Stopping before startMain makes even the launch check fail, so the server icon must turn
        // to the failure tint.
        server.stop()
        val main = startMain()
        await(tint(R.color.failure)) { main.findViewById<ImageButton>(R.id.server_status_button).colorFilter }
        click(main.findViewById(R.id.button1), "Chyba: Připojení k síti.")
        click(main.findViewById(R.id.button2), "Chyba: Připojení k síti.")
    }

    @Test
    fun espOfflineGivesTheEspIconTheFailureColour() {
        server.espOnline = false
        val main = startMain()
        await(tint(R.color.failure)) { main.findViewById<ImageButton>(R.id.esp_status_button).colorFilter }
        // The server-status path answers 200 whatever the ESP state, so only the ESP icon changes.
        await(tint(R.color.success)) { main.findViewById<ImageButton>(R.id.server_status_button).colorFilter }
    }
}

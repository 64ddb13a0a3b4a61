/*
 * Checks that credentials typed on the preference screen are used by the next gate press. For each
 * of two users, it opens the screen from the menu and enters a name and a password. It then pauses
 * and resumes the main activity, presses the first gate button and reads the user of the newest
 * server log record.
 */
package net.dordevo.gate

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CredentialsActivityTest : AppTest() {

    /** Opens the preference at [position] on the screen, types [text] and confirms. */
    private fun enter(screen: CredentialsActivity, position: Int, text: String) {
        // Positions follow the order of the preferences on the screen: 0 takes the name and 1 the
        // password, as the calls below use them.
        screen.listView.performItemClick(null, position, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit).setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's click handling run and store the value before the next entry.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun enteredCredentialsAreSentByTheNextPress() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The second round switches to the admin, so the check shows that a later entry replaces
        // the earlier one.
        for ((user, password) in listOf("petr" to "heslo2", "gateadmin" to admin)) {
            val screen = start<CredentialsActivity>(main, R.id.action_credentials)
            enter(screen, 0, user)
            enter(screen, 1, password)
            // Pausing and resuming stands for returning from the preference screen, after which
            // the main activity must send the new values.
            controller.pause().resume()
            click(main.findViewById(R.id.button1), "Tlačítko Auto aktivováno!")
            assertEquals(user, server.log.last()["user"])
        }
    }
}

/*
 * Runs the main screen, whose two action buttons and two status icons each call DordevoGateService
 * in a GlobalScope coroutine and switch to Dispatchers.Main to show a toast or tint the icon. The
 * service gets its credentials from the "username" and "password" default preferences in onCreate,
 * and again in onResume, so edits made in CredentialsActivity reach it when this screen is
 * resumed. Each status check picks the ESP or server call from the icon's content description. The
 * options menu shows the log entry only while the service reports admin rights.
 */
package net.dordevo.gate

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.dordevo.gate.model.Credentials
import net.dordevo.gate.service.DordevoGateService
import net.dordevo.gate.service.NetworkChangeReceiver
import net.dordevo.gate.service.ServerResponseException

class MainActivity : AppCompatActivity() {

  /**
   * Assigned in onCreate; onPrepareOptionsMenu and onResume read it and depend on onCreate having
   * run first.
   */
  lateinit var apiService: DordevoGateService
  private lateinit var networkChangeReceiver: NetworkChangeReceiver

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // A missing preference falls back to an empty string through both the default argument and the
    // elvis, so Credentials never receives null.
    apiService = DordevoGateService(this, Credentials(
        sharedPreferences.getString("username", "") ?: "",
        sharedPreferences.getString("password", "") ?: ""
    ))
    networkChangeReceiver = NetworkChangeReceiver()

    findViewById<Button>(R.id.button1).setOnClickListener{
      // The service call runs off the main thread, and each toast is posted back to Main. Only
      // ServerResponseException and IOException are caught, so any other exception escapes the
      // coroutine.
      GlobalScope.launch {
        try {
          apiService.button1()
          withContext(Dispatchers.Main) {
            Toast.makeText(baseContext, "Tlačítko Auto aktivováno!", Toast.LENGTH_SHORT)
                .show()
          }
        }
        catch(e: ServerResponseException) {
          withContext(Dispatchers.Main) {
            // The server's extraMessage is appended so the toast shows the server-side reason.
            Toast.makeText(baseContext, "ERROR: Nelze aktivovat. ${e.extraMessage}", Toast.LENGTH_SHORT).show()
          }
        }
        catch(e: IOException) {
          withContext(Dispatchers.Main) {
            Toast.makeText(baseContext, "Chyba: Připojení k síti.", Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
    findViewById<Button>(R.id.button2).setOnClickListener{
      GlobalScope.launch {
        try {
          apiService.button2()
          withContext(Dispatchers.Main) {
            Toast.makeText(
              baseContext, "Tlačítko Skútr aktivováno!", Toast.LENGTH_SHORT
            ).show()
          }
        }
        catch(e: ServerResponseException) {
          withContext(Dispatchers.Main) {
            Toast.makeText(baseContext, "Chyba: Nelze aktivovat. ${e.extraMessage}", Toast.LENGTH_SHORT).show()
          }
        }
        catch(e: IOException) {
          withContext(Dispatchers.Main) {
            Toast.makeText(baseContext, "Chyba: Připojení k síti.", Toast.LENGTH_SHORT).show()
          }
        }
      }
    }

    val espStatusButton: ImageButton = findViewById(R.id.esp_status_button)
    // The check runs once at startup without a toast, and the result shows only as the icon tint.
    resetStatusIcon(espStatusButton, false)
    // click on ESP status and check again
    espStatusButton.setOnClickListener {
      resetStatusIcon(
        espStatusButton,
        true
      )
    }

    val serverStatusButton: ImageButton = findViewById(R.id.server_status_button)
    resetStatusIcon(serverStatusButton, false)
    // click on Server status and check again
    serverStatusButton.setOnClickListener {
      resetStatusIcon(
        serverStatusButton,
        true
      )
    }
    // Toolbar
    setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
  }

  internal fun setStatusIconColor(context: Context, iconView: ImageButton, color: Int) {
    // color is a resource id, resolved here to an ARGB value for the current theme.
    val newTint = context.getColor(color)
    // MULTIPLY blends the tint with the icon's own pixels instead of replacing them.
    iconView.setColorFilter(newTint, PorterDuff.Mode.MULTIPLY)
  }

  private fun resetStatusIcon(statusIcon: ImageButton, showToast: Boolean) {
    GlobalScope.launch {
      try {
        // The in-progress tint is set before the call, so a repeated click shows the icon as
        // pending until the new result arrives.
        withContext(Dispatchers.Main) { setStatusIconColor(baseContext, statusIcon, R.color.in_progress) }
        // Routing rests only on the content description: one beginning with "ESP" calls espStatus,
        // and every other icon, the server one included, calls serverStatus.
        if (statusIcon.contentDescription.startsWith("ESP")) {
          apiService.espStatus()
        } else {
          apiService.serverStatus()
        }
        withContext(Dispatchers.Main) { setStatusIconColor(baseContext, statusIcon, R.color.success) }
        if (showToast) {
          withContext(Dispatchers.Main) {
            Toast.makeText(
              baseContext,
              "${statusIcon.contentDescription} OK",
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      } catch (e: ServerResponseException) {
        withContext(Dispatchers.Main) {
          // The failure tint is always applied, and the toast with the server's extraMessage
          // appears only for user-triggered checks.
          setStatusIconColor(baseContext, statusIcon, R.color.failure)
          if (showToast) {
            Toast.makeText(
              baseContext,
              "Chyba: ${statusIcon.contentDescription}. ${e.extraMessage}",
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      } catch (e: IOException) {
        withContext(Dispatchers.Main) {
          setStatusIconColor(baseContext, statusIcon, R.color.failure)
          if (showToast) {
            Toast.makeText(
              baseContext,
              "Chyba: Připojení k síti.",
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    return true
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    // Android calls this before showing the menu, so the log item follows isAdmin as it stands at
    // that moment.
    menu.findItem(R.id.action_log).isVisible = apiService.isAdmin()
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Handled items return true to consume the selection, and unknown ids go to the superclass.
    return when (item.itemId) {
      R.id.action_credentials -> {
        startActivity(Intent(this, CredentialsActivity::class.java))
        true
      }
      R.id.action_log -> {
        startActivity(Intent(this, LogActivity::class.java))
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onDestroy() {
    // the receiver is never registered, so unregistering it may fail
    try {
      unregisterReceiver(networkChangeReceiver)
    } catch (e: IllegalArgumentException) {
    }
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // Read and set credentials to local variable and pass them to API service
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // On first launch onResume follows onCreate, so preferences are read twice. Later resumes pick
    // up credentials saved in CredentialsActivity.
    apiService.updateCredentials(Credentials(
        sharedPreferences.getString("username", "") ?: "",
        sharedPreferences.getString("password", "") ?: ""
    ))
  }

}

/*
 * Shows the server's log as a list. The stored username and password are read from the default
 * shared preferences and passed to DordevoGateService. The log is fetched on a background
 * coroutine and then handed to the main thread, where a LogAdapter is attached to the list view
 * and a toast is shown. Server errors and network errors each show their own toast instead.
 */
package net.dordevo.gate

import android.os.Bundle
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dordevo.gate.adapter.LogAdapter
import net.dordevo.gate.model.Credentials
import net.dordevo.gate.service.DordevoGateService
import net.dordevo.gate.service.ServerResponseException
import java.io.IOException

class LogActivity : AppCompatActivity() {

    private lateinit var apiService: DordevoGateService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing username or password falls back to an empty string, so Credentials can still
        // be built before the user has saved any.
        val credentials = Credentials(
            sharedPref.getString("username", "") ?: "",
            sharedPref.getString("password", "") ?: ""
        )
        apiService = DordevoGateService(this, credentials)

        // With no dispatcher given, GlobalScope.launch runs on Dispatchers.Default, which keeps
        // the getLog network call off the main thread.
        GlobalScope.launch {
            try {
                val records = apiService.getLog()
                // Views and toasts may only be touched on the main thread, so the fetched records
                // are used inside withContext(Dispatchers.Main).
                withContext(Dispatchers.Main) {
                    val listView = findViewById<ListView>(R.id.log_list_view)

                    // The log adapter
                    val adapter = LogAdapter(
                        this@LogActivity,
                        records
                    )
                    listView.adapter = adapter

                    Toast.makeText(baseContext, "Log nahrán!", Toast.LENGTH_SHORT).show()
                }
            } catch (e: ServerResponseException) {
                // Only ServerResponseException and IOException are caught here; a server error
                // also shows its extraMessage in the toast.
                withContext(Dispatchers.Main) {
                    Toast.makeText(baseContext, "Chyba: Nelze nahrát log. ${e.extraMessage}", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(baseContext, "Chyba: Připojení k síti.", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Set the toolbar
        val toolbar = findViewById<Toolbar>(R.id.log_toolbar)
        // This runs right after the coroutine starts and does not wait for it, so the toolbar is
        // set while the log is still loading.
        setSupportActionBar(toolbar)
    }

}

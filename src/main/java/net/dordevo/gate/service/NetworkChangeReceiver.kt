/*
 * A BroadcastReceiver subclass whose onReceive ignores both the context and the intent it is
 * handed.
 */
package net.dordevo.gate.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Created by MainActivity for network state changes. It is never registered, so it does nothing.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}

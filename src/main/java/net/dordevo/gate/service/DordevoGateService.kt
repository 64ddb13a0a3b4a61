/*
 * Wraps the gate API with stored credentials, running each request synchronously and turning any
 * non-success HTTP status into a ServerResponseException. The credentials can be replaced at any
 * time and apply to every later request.
 */
package net.dordevo.gate.service

import android.content.Context
import java.io.IOException
import net.dordevo.gate.model.Credentials
import net.dordevo.gate.model.LogRecord

class DordevoGateService(private val context: Context, private var credentials: Credentials) {
    private var api: DordevoGateApi = DordevoGateClient.create(context)

    fun updateCredentials(credentials: Credentials) {
        this.credentials = credentials
    }

    /**
     * Decided locally from the stored credentials; no request is sent.
     */
    fun isAdmin(): Boolean =
        credentials.user == "gateadmin" && credentials.password == "<ADMIN_PASSWORD>"

    @Throws(IOException::class)
    fun getLog(): List<LogRecord> {
        val call = api.getLogRecords(credentials)
        // execute() blocks the calling thread, so these methods must run off Android's main
        // thread; network failures surface as IOException.
        val response = call.execute()
        // A status outside 200-299 counts as failure, e.g. 401 throws with "Server error. 401 "
        // followed by the server's reason phrase.
        if (!response.isSuccessful) {
            throw ServerResponseException(
                response,
                "Server error. ${response.code()} ${response.message()}"
            )
        }
        // A success with no body, such as 204, also throws instead of returning an empty list.
        return response.body() ?: throw ServerResponseException(
            response,
            "Empty server response."
        )
    }

    /**
     * Success is signalled only by returning; the response body is not read.
     */
    @Throws(IOException::class)
    fun button1() {
        val call = api.postButton1(credentials)
        val response = call.execute()
        if (!response.isSuccessful) {
            throw ServerResponseException(
                response,
                "Server error. ${response.code()} ${response.message()}"
            )
        }
    }

    @Throws(IOException::class)
    fun button2() {
        val call = api.postButton2(credentials)
        val response = call.execute()
        if (!response.isSuccessful) {
            throw ServerResponseException(
                response,
                "Server error. ${response.code()} ${response.message()}"
            )
        }
    }

    @Throws(IOException::class)
    fun espStatus() {
        val call = api.getEspStatus(credentials)
        val response = call.execute()
        if (!response.isSuccessful) {
            throw ServerResponseException(
                response,
                "Server error. ${response.code()} ${response.message()}"
            )
        }
    }

    @Throws(IOException::class)
    fun serverStatus() {
        val call = api.getServerStatus(credentials)
        val response = call.execute()
        if (!response.isSuccessful) {
            throw ServerResponseException(
                response,
                "Server error. ${response.code()} ${response.message()}"
            )
        }
    }
}

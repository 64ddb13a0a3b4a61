// Stand-in for the gate server, which commands the gate's ESP controller and can't be had here:
// a small HTTP server on localhost answering the POST endpoints of DordevoGateApi. The body of
// each request is {"user","password"}; the log of gate presses is kept in memory.
package gateserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Serves on [port] the [users] (name to password); the stand-in ESP works the gate while
 * [espOnline] holds.
 */
class GateServer(port: Int, private val users: Map<String, String>, var espOnline: Boolean) {
    /** The gate log: one record (id, time, action, user, status) a gate press. */
    val log = mutableListOf<Map<String, Any>>()
    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        http.createContext("/gate/") { exchange ->
            val body = gson.fromJson(InputStreamReader(exchange.requestBody, Charsets.UTF_8), Map::class.java)
            val user = body?.get("user") as? String
            val (code, answer) = when {
                user == null || users[user] != body["password"] -> 401 to ""
                else -> when (val action = exchange.requestURI.path.removePrefix("/gate/")) {
                    "button1", "button2" -> press(action, user) to ""
                    "esp-status" -> espCode() to ""
                    "server-status" -> 200 to ""
                    "log" -> 200 to synchronized(log) { gson.toJson(log) }
                    else -> 404 to ""
                }
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    /** The stand-in ESP answers while it is online. */
    private fun espCode() = if (espOnline) 200 else 503

    private fun press(action: String, user: String): Int {
        val code = espCode()
        synchronized(log) {
            log += mapOf(
                "id" to log.size + 1, "action" to action, "user" to user,
                "status" to if (code == 200) "OK" else "ESP OFFLINE",
                "time" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            )
        }
        return code
    }

    fun stop() = http.stop(0)
}

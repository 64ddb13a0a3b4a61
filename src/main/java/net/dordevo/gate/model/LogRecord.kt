/*
 * One log entry, parsed by Gson from the server's log response.
 */
package net.dordevo.gate.model

data class LogRecord(
    val id: Long, val time: String, val action: String, val user: String, val status: String,
)

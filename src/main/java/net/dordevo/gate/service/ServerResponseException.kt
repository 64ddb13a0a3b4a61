/*
 * HTTP failure carrying a readable message that toString() prints above HttpException's own
 * description.
 */
package net.dordevo.gate.service

import retrofit2.HttpException
import retrofit2.Response

class ServerResponseException(response: Response<*>, val extraMessage: String) :
    HttpException(response) {
    override fun toString(): String {
        return "$extraMessage\n${super.toString()}"
    }
}

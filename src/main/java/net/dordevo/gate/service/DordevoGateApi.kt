/*
 * Declares the gate endpoints as Retrofit POST calls, each sending credentials as a JSON body;
 * only the log call expects a parsed body, the others report through HTTP status alone.
 */
package net.dordevo.gate.service

import net.dordevo.gate.model.Credentials
import net.dordevo.gate.model.LogRecord
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DordevoGateApi {
    @POST("gate/log")
    fun getLogRecords(@Body credentials: Credentials): Call<List<LogRecord>>

    @POST("gate/button1")
    fun postButton1(@Body credentials: Credentials): Call<Void>

    @POST("gate/button2")
    fun postButton2(@Body credentials: Credentials): Call<Void>

    @POST("gate/esp-status")
    fun getEspStatus(@Body credentials: Credentials): Call<Void>

    @POST("gate/server-status")
    fun getServerStatus(@Body credentials: Credentials): Call<Void>
}

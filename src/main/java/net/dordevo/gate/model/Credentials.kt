/*
 * Username and password sent as the JSON body of each gate request.
 */
package net.dordevo.gate.model

data class Credentials(val user: String, val password: String)

/*
 * Gives a fresh Gson with default settings on every call.
 */
package cz.briretia.smsforwarder.c

import com.google.gson.Gson

/**
 * The Gson that settings are stored with.
 */
object GsonHelper {
    @JvmStatic
    fun createGson(): Gson = Gson()
}

/*
 * Fetches the app's version record as JSON from the versions server and keeps it in memory for 12
 * hours per VersionChecker instance. The request is keyed by package name and blocks the calling
 * thread. Errors are logged and give null.
 */
package cz.briretia.smsforwarder.version

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import cz.briretia.smsforwarder.data.AppVersion
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class VersionChecker {

    private var cachedVersion: AppVersion? = null
    private var cacheTime: Long? = null

    fun fetchVersion(context: Context): AppVersion? {
        if(cachedVersion != null && cacheTime != null) {
            // abs keeps a clock that moved backwards from giving a negative age. For example, 13
            // hours gives 780, which is 720 or more, so the record is fetched again.
            val cacheTimeInMinutes = Math.abs(System.currentTimeMillis() - cacheTime!!) / 60000

            if(cacheTimeInMinutes < 720) { // cached version expires after 12 hours = 720 minutes
                return cachedVersion
            }
        }

        // The id query value is the application's package name.
        val url = URL(serverAddress + "/telemetry/ws/public/appversion/?id=" + context.getApplicationContext().getPackageName())
        var conn: HttpURLConnection? = null
        var result: AppVersion? = null
        try {
            conn = url.openConnection() as HttpURLConnection
            // A connect or read timeout throws and ends in the catch below, returning null.
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            val code = conn.responseCode
            // Any other status leaves result null.
            if (code == 200) {
                // use closes the stream and reader even when Gson throws; a parse error goes to
                // the catch.
                conn.getInputStream().use { stream ->
                    InputStreamReader(stream).use { reader ->
                        cachedVersion = Gson().fromJson(reader, AppVersion::class.java)
                        result = cachedVersion
                    }
                }
            }
            cacheTime = System.currentTimeMillis()

            return result
        } catch (ex: Exception) {
            Log.e("AppFun", "could not load version", ex)
            return null
        } finally {
            // Runs on success and failure alike.
            conn?.disconnect()
        }
    }

    /**
     * Shared by every instance, so a change affects all later fetches.
     */
    companion object {
        /**
         * The versions server; runs and tests point it at this machine.
         */
        var serverAddress = "https://www.versions.example"
    }
}

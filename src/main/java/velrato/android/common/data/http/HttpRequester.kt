/*
 * request sends one blocking HTTP call to the base URL from preferences followed by the path,
 * optionally with a JSON body and an Authorization header, and returns the status and body text.
 * The callers shown here run it inside Observable.fromCallable or on the IO dispatcher. The
 * companion builds the Basic and Bearer header values.
 */
package velrato.android.common.data.http

import android.content.Context
import android.os.Build
import android.util.Base64
import org.json.JSONObject
import rx.Observable
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.api.response.ApiResponse
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject

/** The app's HTTP client; the API's address is the setting "api_base_url". */
class HttpRequester @Inject constructor(private val context: Context) {

    /** Fills the template with the app's version and the Android release. */
    fun getUserAgent(template: String): Observable<String> =
        Observable.fromCallable { String.format(template, (context.applicationContext as VelratoAppBase).versionName, Build.VERSION.RELEASE) }

    fun request(method: String, path: String, body: JSONObject? = null, authorization: String? = null): ApiResponse {
        // The path is appended as it is; the callers pass paths that start with "/".
        val connection = URL(VelratoAppBase.prefs.getString(BASE_URL_KEY, "https://api.velrato.invalid") + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        authorization?.let { connection.setRequestProperty("Authorization", it) }
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
        }
        // The first read of responseCode sends the request. For a status of 400 or more,
        // inputStream throws, so that body is read from errorStream instead.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return ApiResponse(connection.responseCode, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
    }

    companion object {
        const val BASE_URL_KEY = "api_base_url"

        /**
         * NO_WRAP keeps the Base64 on one line, as a header value needs; "a" and "b" give "Basic
         * YTpi".
         */
        fun basicAuth(username: String, password: String) = "Basic " + Base64.encodeToString("$username:$password".toByteArray(), Base64.NO_WRAP)

        /**
         * The token is read at call time, so a newly saved token applies to the next request.
         */
        fun bearerAuth() = "Bearer " + VelratoAppBase.prefs.getString("access_token", "")
    }
}

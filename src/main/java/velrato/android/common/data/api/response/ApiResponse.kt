/*
 * Holds a status code and body text. Success means 200 to 299, and getErrorMessage gives the JSON
 * "message" or null.
 */
package velrato.android.common.data.api.response

import org.json.JSONObject

class ApiResponse(val code: Int, val body: String) {

    fun isSuccessful() = code in 200..299

    fun getErrorMessage(): String? =
        runCatching { JSONObject(body).optString("message") }.getOrNull()?.takeIf { it.isNotEmpty() }
}

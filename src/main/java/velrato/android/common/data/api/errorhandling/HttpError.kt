/*
 * An exception that carries an API response, with the status as its message, e.g. "HTTP 404".
 */
package velrato.android.common.data.api.errorhandling

import velrato.android.common.data.api.response.ApiResponse

class HttpError(val response: ApiResponse) : Exception("HTTP ${response.code}")
